package app.presenter;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.Wave;

/**
 * Applies a loaded wave and chat to WaveConfigurationPresenter on the main thread. If the own
 * user's membership in that wave has state 2, only the expelled dialog is shown instead.
 */
public class WaveLoadedRunnable implements Runnable {

    public final WaveConfigurationPresenter presenter;
    public final Wave wave;
    public final ContactChat chat;

    public WaveLoadedRunnable(WaveConfigurationPresenter presenter, Wave wave, ContactChat chat) {
        this.presenter = presenter;
        this.wave = wave;
        this.chat = chat;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        // Set on both paths, including the expelled one.
        presenter.firstLoad = true;

        // A null wave skips the state check and goes on to setWave(null).
        if (wave != null && wave.getWaveMember(presenter.userSettings.getOwnUserId()).getState() == 2) {
            // show the empty state
            presenter.view.showExpelledDialog();
        } else {
            presenter.setWave(this.wave);
            presenter.setChat(chat);
            presenter.user = null;
            presenter.refresh();
        }
    }
}
