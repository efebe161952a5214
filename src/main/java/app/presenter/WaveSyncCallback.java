package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

/**
 * Relays a wave save to WaveConfigurationPresenter. Success tracks WAVE_UPDATED and calls
 * postRefresh, ignoring the returned wave; failure goes to postError.
 */
public class WaveSyncCallback implements ResultCallback<Wave> {

    public final WaveConfigurationPresenter presenter;

    public WaveSyncCallback(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(Wave result) {
        presenter.settings.track("WAVE_UPDATED");
        WaveConfigurationPresenter.postRefresh(this.presenter);
    }

    @Override public void onFailure(Throwable error) {
        WaveConfigurationPresenter.postError(this.presenter, error);
    }
}
