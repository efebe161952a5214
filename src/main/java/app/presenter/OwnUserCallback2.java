/*
 * Brings a PasswordChangePresenter result back to the main thread. A failure posts a
 * SignInErrorRunnable that carries the error. Success ignores the returned value and posts a
 * RefreshRunnable. Both go through a Handler on the presenter context's main looper.
 */
package app.presenter;

import android.os.Handler;

import app.callback.ResultCallback;

import java.util.Objects;

public class OwnUserCallback2 implements ResultCallback {
    public final PasswordChangePresenter presenter;

    public OwnUserCallback2(PasswordChangePresenter passwordChangePresenter) {
        this.presenter = passwordChangePresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        PasswordChangePresenter passwordChangePresenter = this.presenter;
        Objects.requireNonNull(passwordChangePresenter);
        new Handler(passwordChangePresenter.getContext().getMainLooper()).post(new SignInErrorRunnable(passwordChangePresenter, th));
    }

    @Override
    public void onSuccess(Object obj) {
        PasswordChangePresenter passwordChangePresenter = this.presenter;
        Objects.requireNonNull(passwordChangePresenter);
        new Handler(passwordChangePresenter.getContext().getMainLooper()).post(new RefreshRunnable(passwordChangePresenter));
    }
}
