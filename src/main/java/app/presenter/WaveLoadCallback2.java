/*
 * Receives a saved wave: it tracks GROUP_WAVE_SAVED or WAVE_SAVED, updates waveStore on the
 * callback's thread, then hands the wave to postWaveUpdate; failures go to postError.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveLoadCallback2 implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WaveLoadCallback2(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object object) {
        Wave wave = (Wave)object;
        if (wave.isWaveGroup()) {
            presenter.settings.track("GROUP_WAVE_SAVED");
        } else {
            presenter.settings.track("WAVE_SAVED");
        }
        presenter.waveStore.updateWave(wave);
        WaveConfigurationPresenter.postWaveUpdate(presenter, wave);
    }

    @Override
    public void onFailure(Throwable throwable) {
        WaveConfigurationPresenter.postError(presenter, throwable);
    }
}
