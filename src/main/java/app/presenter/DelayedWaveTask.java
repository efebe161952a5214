/*
 * Runnable for WaveConfigurationPresenter that saves an updated wave locally, hides progress and
 * sets firstLoad. It schedules a background re-fetch of the wave 7000 ms later and opens the wave
 * details right away.
 */
package app.presenter;

import android.os.Handler;

import app.callback.ResultCallback;
import app.usecase.WaveUpdateTask;
import com.obvovo.data.entity.Wave;

public class DelayedWaveTask implements Runnable {
    public final WaveConfigurationPresenter presenter;
    public final Wave wave;

    public DelayedWaveTask(WaveConfigurationPresenter waveConfigurationPresenter, Wave wave2) {
        this.presenter = waveConfigurationPresenter;
        this.wave = wave2;
    }

    @Override
    public void run() {
        presenter.waveStore.updateWave(wave);
        presenter.view.hideProgress();
        presenter.firstLoad = true;
        // re-fetch the wave in the background after a delay; the result is ignored
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new WaveUpdateTask(presenter.waveRepositoryHolder2, wave, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        Wave wave = (Wave) obj;
                    }

                    @Override
                    public void onFailure(Throwable th) {
                    }
                })).start();
            }
        }, 7000);
        // This call runs at once, not after the 7000 ms delay, so the details show the wave as
        // just stored.
        this.presenter.model.showWaveDetails(wave);
    }
}
