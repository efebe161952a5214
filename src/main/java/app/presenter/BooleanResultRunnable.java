/*
 * Applies a forgot-password Boolean result on the main thread. True moves the presenter to the
 * password step; false writes the negative description into the fragment.
 */
package app.presenter;

import com.obvovo.R;

import app.ui.ForgotPasswordFragment;

public class BooleanResultRunnable implements Runnable {

    /**
     * This is a callback, not the presenter itself; the presenter is reached through the
     * callback's own presenter field.
     */
    public final ForgotPasswordCallback presenter;
    public final Boolean result;

    public BooleanResultRunnable(ForgotPasswordCallback presenter, Boolean result) {
        this.presenter = presenter;
        this.result = result;
    }

    @Override public void run() {
        // The result is unboxed here, so a null result throws NullPointerException.
        if (result) {
            // advance to code step
            ForgotPasswordPresenter.showPasswordStep(presenter.presenter);
        } else {
            // show error
            ((ForgotPasswordFragment)presenter.presenter.view).descriptionView.setText(presenter.presenter.getString2(R.string.forgot_password_screen_description_negative));
        }
    }
}
