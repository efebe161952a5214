/*
 * Hides progress, sets firstLoad and opens the wave's details, leaving presenter.wave unchanged,
 * unlike WaveSelectRunnable.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

public class WaveUpdateRunnable implements Runnable {
    public final WaveConfigurationPresenter presenter;
    public final Wave wave;

    public WaveUpdateRunnable(WaveConfigurationPresenter presenter, Wave wave) {
        this.presenter = presenter;
        this.wave = wave;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.firstLoad = true;
        presenter.model.showWaveDetails(wave);
    }
}
