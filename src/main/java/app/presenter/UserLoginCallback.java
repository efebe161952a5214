/*
 * Logs in with the OwnUser returned for SignupPresenter: it tracks the login, calls
 * markWalkthroughAfterRegister, then calls loginUseCase with the returned username and password,
 * with LoginCallback for the outcome.
 */
package app.presenter;

import com.obvovo.data.entity.OwnUser;

import app.core.UserSettings;
import app.callback.ResultCallback;

public class UserLoginCallback implements ResultCallback {

    public final SignupPresenter presenter;

    public UserLoginCallback(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        OwnUser response = (OwnUser) result;
        presenter.logger.trackLogin();
        presenter.userSettings.markWalkthroughAfterRegister();
        presenter.loginUseCase.login(response.getUsername(), response.getPassword(), new LoginCallback(presenter));
    }

    @Override
    public void onFailure(Throwable e) {
        // Failure goes to postMainLooperError; success runs on the delivering thread.
        SignupPresenter.postMainLooperError(presenter, e);
    }

}
