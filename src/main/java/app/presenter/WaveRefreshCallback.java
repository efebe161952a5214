/*
 * Passes a wave refresh result to WaveConfigurationPresenter's static helpers: failures go to
 * postError, and the wave goes to postWaveResult, with no Handler post of its own.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;

public class WaveRefreshCallback implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WaveRefreshCallback(WaveConfigurationPresenter waveConfigurationPresenter) {
        this.presenter = waveConfigurationPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        WaveConfigurationPresenter.postError(this.presenter, th);
    }

    @Override
    public void onSuccess(Object obj) {
        Wave wave = (Wave) obj;
        WaveConfigurationPresenter.postWaveResult(this.presenter, wave);
    }
}
