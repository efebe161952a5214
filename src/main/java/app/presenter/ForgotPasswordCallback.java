package app.presenter;

import android.os.Handler;

import com.obvovo.R;

import app.callback.ResultCallback;
import app.ui.ForgotPasswordFragment;

/**
 * Takes the forgot-password check result for ForgotPasswordPresenter. Success hands the Boolean to
 * BooleanResultRunnable on the main looper; failure sets the negative description text from a
 * posted runnable.
 */
public class ForgotPasswordCallback implements ResultCallback<Boolean> {

    public final ForgotPasswordPresenter presenter;

    public ForgotPasswordCallback(ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(Boolean result) {
        // Called inside the callback before the post, so progress is hidden on whatever thread
        // delivers the result. The same applies in onFailure.
        presenter.view.hideProgress();

        new Handler(presenter.getContext().getMainLooper()).post(new BooleanResultRunnable(this, result));
    }

    @Override public void onFailure(final Throwable error) {
        presenter.view.hideProgress();

        // Shows the same text as a false result, so the user sees no difference between a failed
        // request and a negative answer.
        new Handler(presenter.getContext().getMainLooper()).post(new Runnable() {
            @Override public void run() {
                // show error
                ((ForgotPasswordFragment)presenter.view).descriptionView.setText(presenter.getString2(R.string.forgot_password_screen_description_negative));
            }
        });
    }
}
