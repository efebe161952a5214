/*
 * Takes a Boolean result for the signup presenter and moves its handling to the main looper. A
 * value goes to SignupResultRunnable, and any failure goes to ErrorShowRunnable, which shows only
 * a generic error message.
 */
package app.presenter;

import android.os.Handler;

import app.callback.ResultCallback;

public class BooleanCallback implements ResultCallback<Boolean> {

    public final SignupPresenter presenter;

    public BooleanCallback(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(Boolean result) {
        new Handler(presenter.getContext().getMainLooper()).post(new SignupResultRunnable(this.presenter, result));
    }

    @Override public void onFailure(Throwable error) {
        new Handler(presenter.getContext().getMainLooper()).post(new ErrorShowRunnable(this.presenter));
    }
}
