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
        // A group wave, or one without a member at the default id, is shown as group or partner;
        // otherwise it is shown as a member wave. Every path saves the wave, then reports it
        // configured.
        if (wave.isWaveGroup() || wave.getWaveMember(WaveRepositories.DEFAULT_ID) == null) {
            if (wave.isWaveGroup()) {
                this.presenter.configurationView.showGroupWave();
            } else {
                this.presenter.configurationView.showPartnerWave();
            }
            this.presenter.settings.saveWave(wave);
            this.presenter.navigator.onWaveConfigured();
            return;
        }
        this.presenter.configurationView.showMemberWave();
        this.presenter.settings.saveWave(wave);
        this.presenter.navigator.onWaveConfigured();
    }
}
