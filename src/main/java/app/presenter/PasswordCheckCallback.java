/*
 * Carries the result of a registration check for SigninPresenter onto the main thread. Success
 * expects a Boolean and posts a SignInResultTask with it. A failure drops the Throwable and posts
 * a SigninErrorTask. Both go through a Handler on the context's main looper.
 */
package app.presenter;

import android.os.Handler;

import app.callback.ResultCallback;

import java.util.Objects;

public class PasswordCheckCallback implements ResultCallback {
    public final SigninPresenter presenter;

    public PasswordCheckCallback(SigninPresenter signinPresenter) {
        this.presenter = signinPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        SigninPresenter signinPresenter = this.presenter;
        Objects.requireNonNull(signinPresenter);
        new Handler(signinPresenter.getContext().getMainLooper()).post(new SigninErrorTask(signinPresenter));
    }

    @Override
    public void onSuccess(Object obj) {
        Boolean bool = (Boolean) obj;
        SigninPresenter signinPresenter = this.presenter;
        Objects.requireNonNull(signinPresenter);
        new Handler(signinPresenter.getContext().getMainLooper()).post(new SignInResultTask(signinPresenter, bool));
    }
}
