/*
 * Handles a wave fetched for partner selection. Progress is hidden at once on the calling thread,
 * then the wave takes one of two routes depending on the user's partner in it. Failures go to
 * WaveConfigurationPresenter.postError.
 */
package app.presenter;

import android.os.Handler;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;

import java.util.Objects;

public class WavePartnerCallback2 implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WavePartnerCallback2(WaveConfigurationPresenter waveConfigurationPresenter) {
        this.presenter = waveConfigurationPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        WaveConfigurationPresenter.postError(this.presenter, th);
    }

    @Override
    public void onSuccess(Object obj) {
        Wave wave = (Wave) obj;
        this.presenter.view.hideProgress();
        // When the partner's user reports isWendy, postWaveJoined takes the wave; otherwise a
        // WaveSelectRunnable is posted on the main looper.
        if (wave.getWavePartner(this.presenter.userSettings.getOwnUserId()).getUser().isWendy()) {
            WaveConfigurationPresenter.postWaveJoined(this.presenter, wave);
            return;
        }
        WaveConfigurationPresenter waveConfigurationPresenter = this.presenter;
        Objects.requireNonNull(waveConfigurationPresenter);
        new Handler(waveConfigurationPresenter.getContext().getMainLooper()).post(new WaveSelectRunnable(waveConfigurationPresenter, wave));
    }
}
