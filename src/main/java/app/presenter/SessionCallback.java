/*
 * Receives the sign-in session result and posts both outcomes to the main looper: success runs
 * LoadingDismissRunnable, failure runs SignInErrorHandler.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Session;

import app.callback.ResultCallback;

public class SessionCallback implements ResultCallback {
    public final SigninPresenter presenter;

    public SessionCallback(SigninPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object object) {
        // The session value is not used; success alone triggers the dismiss step.
        Session session = (Session)object;
        new Handler(presenter.getContext().getMainLooper()).post(new LoadingDismissRunnable(presenter));
    }

    @Override
    public void onFailure(Throwable throwable) {
        new Handler(presenter.getContext().getMainLooper()).post(new SignInErrorHandler(presenter, throwable));
    }
}
