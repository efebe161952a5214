package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

/**
 * Picks the partner relative to the current user. Both paths record tracking before posting their
 * result.
 */
public class WaveLoadCallback implements ResultCallback<Wave> {
    public final StartWavePresenter presenter;

    public WaveLoadCallback(StartWavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Wave wave) {
        // A partner whose user isWendy takes the joined path; any other partner takes the result
        // path.
        if (wave.getWavePartner(this.presenter.userRepo.getCurrentUserId()).getUser().isWendy()) {
            this.presenter.settings.trackWendyWave();
            StartWavePresenter.postWaveJoined(this.presenter, wave);
        } else {
            this.presenter.settings.trackUserWave();
            StartWavePresenter.postWaveResult(this.presenter, wave);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        StartWavePresenter.postError(this.presenter, error);
    }
}
