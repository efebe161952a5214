package app.presenter;

import com.obvovo.data.entity.OwnUser;

import app.callback.ResultCallback;

public class OwnUserCallback3 implements ResultCallback {

    public final SignupPresenter presenter;

    public OwnUserCallback3(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Throwable t) {
        // Failures go to the presenter's shared error path.
        SignupPresenter.postMainLooperError(presenter, t);
    }

    @Override
    public void onSuccess(Object result) {
        OwnUser user = (OwnUser)result;
        // The country code is stored before login starts; login then continues in
        // LoginSuccessCallback.
        presenter.isInstagramVerified = false;
        presenter.userSettings.setCountryCode(presenter.country.getCountryCode());
        presenter.loginService.login(presenter.country.getId(), presenter.view.getName(), presenter.view.getPhoneNumber(), new LoginSuccessCallback(presenter));
    }
}
