package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WavePartnerCallback implements ResultCallback {

    public final WaveConfigurationPresenter presenter;

    public WavePartnerCallback(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        Wave response = (Wave) result;
        // The partner is looked up with the stored own user id. A Wendy partner is tracked and
        // posted as joined; any other partner is posted as a plain wave result.
        if (response.getWavePartner(presenter.userSettings.getOwnUserId()).getUser().isWendy()) {
            presenter.settings.trackWendy();
            WaveConfigurationPresenter.postWaveJoined(presenter, response);
        } else {
            presenter.settings.trackPartner();
            WaveConfigurationPresenter.postWaveResult(presenter, response);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        WaveConfigurationPresenter.postError(presenter, e);
    }

}
