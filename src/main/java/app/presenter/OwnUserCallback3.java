/*
 * Continues signup after the own user is obtained. On failure it posts an error through the
 * presenter. On success it leaves the Instagram flow, saves the chosen country code, and registers
 * the account. LoginSuccessCallback receives the registration result.
 */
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
        SignupPresenter.postMainLooperError(presenter, t);
    }

    @Override
    public void onSuccess(Object result) {
        OwnUser user = (OwnUser)result;
        presenter.useInstagramFlow = false;
        presenter.userSettings.setCountryCode(presenter.country.getCountryCode());
        // The country id comes from the presenter's selected country, and the phone number and
        // password come from the current view.
        presenter.accountRegistrar.register(presenter.country.getId(), presenter.view.getPhoneNumber(), presenter.view.getPassword(), new LoginSuccessCallback(presenter));
    }
}
