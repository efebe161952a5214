/*
 * Marks the wave as read in the presenter's waveStore, then hides progress, sets firstLoad and has
 * the model show the chat error, in that order.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

public class WaveSaveRunnable implements Runnable {
    public final Wave wave;
    public final WaveConfigurationPresenter presenter;

    public WaveSaveRunnable(WaveConfigurationPresenter presenter, Wave wave) {
        this.presenter = presenter;
        this.wave = wave;
    }

    @Override
    public void run() {
        this.presenter.waveStore.markRead(this.wave);
        this.presenter.view.hideProgress();
        this.presenter.firstLoad = true;
        this.presenter.model.showChatError();
    }
}
