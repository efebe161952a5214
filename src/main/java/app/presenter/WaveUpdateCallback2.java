package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

/**
 * On success, writes the returned wave into the presenter's waveStore and then posts it through
 * postWaveUpdate. Failures go to postError.
 */
public class WaveUpdateCallback2 implements ResultCallback<Wave> {

    public final WaveConfigurationPresenter presenter;

    public WaveUpdateCallback2(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(Wave result) {
        // The store is updated first, so anything postWaveUpdate schedules can read the new wave
        // from waveStore.
        presenter.waveStore.updateWave(result);
        WaveConfigurationPresenter.postWaveUpdate(this.presenter, result);
    }

    @Override public void onFailure(Throwable error) {
        WaveConfigurationPresenter.postError(this.presenter, error);
    }
}
