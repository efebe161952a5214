/*
 * Routes a wave save result for WaveConfigurationPresenter: success tracks the save and posts the
 * Wave through postWaveResult, failure goes to postError.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveSaveCallback implements ResultCallback {

    public final WaveConfigurationPresenter presenter;

    public WaveSaveCallback(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        Wave response = (Wave) result;
        // Tracking runs on the delivering thread, before the result is posted.
        presenter.settings.trackSave();
        WaveConfigurationPresenter.postWaveResult(presenter, response);
    }

    @Override
    public void onFailure(Throwable e) {
        WaveConfigurationPresenter.postError(presenter, e);
    }

}
