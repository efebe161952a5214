/*
 * Hands a wave load result to WaveConfigurationPresenter's static helpers: errors go to postError,
 * and the result, cast to Wave, goes to postWaveUpdate.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;

public class WaveLoadCallback3 implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WaveLoadCallback3(WaveConfigurationPresenter waveConfigurationPresenter) {
        this.presenter = waveConfigurationPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        WaveConfigurationPresenter.postError(this.presenter, th);
    }

    @Override
    public void onSuccess(Object obj) {
        WaveConfigurationPresenter.postWaveUpdate(this.presenter, (Wave) obj);
    }
}
