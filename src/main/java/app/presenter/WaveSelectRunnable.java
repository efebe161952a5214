/*
 * Hides progress, sets firstLoad, stores the wave on the presenter and opens its details; storing
 * the wave is what sets it apart from WaveUpdateRunnable.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

public class WaveSelectRunnable implements Runnable {
    public final WaveConfigurationPresenter presenter;
    public final Wave wave;

    public WaveSelectRunnable(WaveConfigurationPresenter presenter, Wave wave) {
        this.presenter = presenter;
        this.wave = wave;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.firstLoad = true;
        presenter.wave = wave;
        presenter.model.showWaveDetails(wave);
    }
}
