/*
 * After signup returns a user, records the login, marks the walkthrough, then logs in with that
 * user's credentials and hands the outcome to LoginCallback. A failure goes to
 * postMainLooperError.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.OwnUser;

public class LoginSuccessCallback implements ResultCallback {
    public final SignupPresenter presenter;

    public LoginSuccessCallback(SignupPresenter signupPresenter) {
        this.presenter = signupPresenter;
    }

    @Override // app.callback.ResultCallback
    public void onSuccess(Object obj) {
        OwnUser ownUser = (OwnUser) obj;
        presenter.settings.trackLogin();
        presenter.sessionAdapter.markWalkthroughAfterLogin();
        // The tracking and walkthrough marking run before login starts, so they stay done even if
        // login then fails.
        presenter.loginUseCase.login(ownUser.getUsername(), ownUser.getPassword(), new LoginCallback(presenter));
    }

    @Override // app.callback.ResultCallback
    public void onFailure(Throwable th) {
        presenter.postMainLooperError(presenter, th);
    }
}
