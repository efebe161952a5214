/*
 * Runnable that saves the updated wave through waveStore, hides progress and shows the wave with
 * the presenter's requestCode.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

public class WaveStoreTask implements Runnable {
    public final WaveConfigurationPresenter presenter;
    public final Wave wave;

    public WaveStoreTask(WaveConfigurationPresenter waveConfigurationPresenter, Wave wave2) {
        this.presenter = waveConfigurationPresenter;
        this.wave = wave2;
    }

    @Override
    public void run() {
        presenter.waveStore.updateWave(wave);
        presenter.view.hideProgress();
        presenter.model.showWaveAt(wave, presenter.requestCode);
    }
}
