/*
 * Receives a wave update result: success tracks WAVE_UPDATED and calls the navigator's
 * showChatError, ignoring the wave, and failure goes to WaveConfigurationPresenter.postError.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveFetchCallback implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WaveFetchCallback(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object object) {
        Wave wave = (Wave)object;
        presenter.settings.track("WAVE_UPDATED");
        presenter.model.showChatError();
    }

    @Override
    public void onFailure(Throwable throwable) {
        WaveConfigurationPresenter.postError(presenter, throwable);
    }
}
