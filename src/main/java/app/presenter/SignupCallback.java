/*
 * Continues step 1 after changePassword succeeds by calling signUpUser; the returned OwnUser is
 * not read, and failure goes through SigninPresenter.postError to the main looper.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.OwnUser;

public class SignupCallback implements ResultCallback {
    public final SigninPresenter presenter;

    public SignupCallback(SigninPresenter signinPresenter) {
        this.presenter = signinPresenter;
    }

    @Override
    public void onSuccess(Object obj) {
        OwnUser ownUser = (OwnUser) obj;
        presenter.signUpUser();
    }

    @Override
    public void onFailure(Throwable th) {
        presenter.postError(presenter, th);
    }
}
