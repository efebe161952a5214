/*
 * Handles the password reset session result. Both outcomes are posted to the main looper of the
 * presenter's context. A failure shows an error, and a success continues with
 * PermissionRequestRunnable.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Session;

import app.callback.ResultCallback;

public class SessionCallback2 implements ResultCallback {

    public final ForgotPasswordPresenter presenter;

    public SessionCallback2(ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Throwable t) {
        new Handler(presenter.getContext().getMainLooper()).post(new ErrorDisplayRunnable(presenter, t));
    }

    @Override
    public void onSuccess(Object result) {
        Session session = (Session)result;
        new Handler(presenter.getContext().getMainLooper()).post(new PermissionRequestRunnable(presenter));
    }
}
