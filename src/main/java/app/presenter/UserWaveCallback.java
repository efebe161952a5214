package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

/**
 * Picks the partner relative to the current user. Both paths record tracking before posting their
 * result.
 */
public class UserWaveCallback implements ResultCallback<Wave> {
    public final WaveConfigurationPresenter presenter;

    public UserWaveCallback(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Wave wave) {
        // A partner whose user isWendy takes the joined path; any other partner takes the result
        // path.
        if (wave.getWavePartner(this.presenter.userSettings.getHeartbeat()).getUser().isWendy()) {
            this.presenter.settings.trackWendyWave();
            WaveConfigurationPresenter.postWaveJoined(this.presenter, wave);
        } else {
            this.presenter.settings.trackUserWave();
            WaveConfigurationPresenter.postWaveResult(this.presenter, wave);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        WaveConfigurationPresenter.postError(this.presenter, error);
    }
}
