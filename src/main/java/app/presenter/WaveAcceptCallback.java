/*
 * Handles an accepted wave for WaveConfigurationPresenter. If the user of the partner returned for
 * the own user id isWendy, it tracks WENDY_DIALOG and calls postWaveJoined. Otherwise it tracks
 * ACCEPT_DIALOG and calls postWaveResult; failure goes to postError.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;

public class WaveAcceptCallback implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WaveAcceptCallback(WaveConfigurationPresenter waveConfigurationPresenter) {
        this.presenter = waveConfigurationPresenter;
    }

    @Override
    public void onSuccess(Object obj) {
        Wave wave = (Wave) obj;
        if (wave.getWavePartner(presenter.userSettings.getOwnUserId()).getUser().isWendy()) {
            presenter.settings.track("WENDY_DIALOG");
            presenter.postWaveJoined(presenter, wave);
            // The return ensures each success tracks exactly one event and posts exactly one
            // result.
            return;
        }
        presenter.settings.track("ACCEPT_DIALOG");
        presenter.postWaveResult(presenter, wave);
    }

    @Override
    public void onFailure(Throwable th) {
        presenter.postError(presenter, th);
    }
}
