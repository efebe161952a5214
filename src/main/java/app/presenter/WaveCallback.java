package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

/**
 * Forwards a wave request's outcome to WaveConfigurationPresenter's static helpers: the returned
 * wave goes to postWaveUpdate and an error to postError. Unlike WaveUpdateCallback2, it does not
 * write the wave to waveStore.
 */
public class WaveCallback implements ResultCallback<Wave> {

    public final WaveConfigurationPresenter presenter;

    public WaveCallback(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(Wave result) {
        WaveConfigurationPresenter.postWaveUpdate(this.presenter, result);
    }

    @Override public void onFailure(Throwable error) {
        WaveConfigurationPresenter.postError(this.presenter, error);
    }
}
