/*
 * Opens a wave on success: every path stores it on the presenter, updates the wave store and asks
 * the navigator to show it with the presenter's request code. Failures go to
 * WaveConfigurationPresenter.postError. Success runs on the calling thread, with no Handler post.
 */
package app.presenter;

import app.callback.ResultCallback;
import app.usecase.WaveRepositories;
import com.obvovo.data.entity.Wave;

public class WaveOpenCallback2 implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WaveOpenCallback2(WaveConfigurationPresenter waveConfigurationPresenter) {
        this.presenter = waveConfigurationPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        WaveConfigurationPresenter.postError(this.presenter, th);
    }

    @Override
    public void onSuccess(Object obj) {
        Wave wave = (Wave) obj;
        // The group and default-member checks choose between branches that make the same three
        // calls in the same order.
        if (wave.isWaveGroup() || wave.getWaveMember(WaveRepositories.DEFAULT_ID) == null) {
            if (wave.isWaveGroup()) {
                this.presenter.setWave(wave);
            } else {
                this.presenter.setWave(wave);
            }
            this.presenter.waveStore.updateWave(wave);
            this.presenter.navigator.showWaveAt(wave, this.presenter.requestCode);
            return;
        }
        this.presenter.setWave(wave);
        this.presenter.waveStore.updateWave(wave);
        this.presenter.navigator.showWaveAt(wave, this.presenter.requestCode);
    }
}
