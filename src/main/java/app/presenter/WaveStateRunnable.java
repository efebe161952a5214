package app.presenter;

import com.obvovo.data.entity.Wave;

public class WaveStateRunnable implements Runnable {
    public final Wave wave;
    public final ChatPresenter presenter;

    public WaveStateRunnable(ChatPresenter presenter, Wave wave) {
        this.presenter = presenter;
        this.wave = wave;
    }

    @Override
    public void run() {
        // Shows the expelled dialog only when the current user's member state is 2 (expelled);
        // other states leave the view as it is.
        if (this.wave.getWaveMember(this.presenter.dataStore.getOwnUserId()).getState() == 2) {
            this.presenter.view.showExpelledDialog();
        }
    }
}
