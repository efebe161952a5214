/*
 * Routes a wave load result for WaveConfigurationPresenter: the Wave goes to postWaveResult and a
 * failure to postError, with no tracking, unlike WaveSaveCallback.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveLoadCallback implements ResultCallback {

    public final WaveConfigurationPresenter presenter;

    public WaveLoadCallback(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a Wave for the cast.
        Wave response = (Wave) result;
        WaveConfigurationPresenter.postWaveResult(presenter, response);
    }

    @Override
    public void onFailure(Throwable e) {
        WaveConfigurationPresenter.postError(presenter, e);
    }

}
