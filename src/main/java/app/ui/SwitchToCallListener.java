/*
 * Answers the forgot-password call dialog: the negative button moves the presenter to step 1,
 * switches the description and code hint to the phone-call wording and asks the presenter to
 * resend, while the positive button does nothing.
 */
package app.ui;

import app.dialog.WaveAlertDialog;
import app.presenter.ForgotPasswordPresenter;
import com.obvovo.R;

public class SwitchToCallListener implements WaveAlertDialog.ButtonListener {
    public final ForgotPasswordFragment fragment;

    public SwitchToCallListener(ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
        //Does nothing
    }

    /**
     * Switches the reset password flow to a phone call
     */
    @Override
    public void onNegative() {
        ForgotPasswordPresenter presenter = ((ForgotPasswordPresenter)fragment.presenter);
        // The step is changed before onResendClicked, so that call runs with step 1 already set.
        presenter.step = 1;
        ForgotPasswordFragment view = presenter.view;
        view.descriptionView.setText(R.string.forgot_password_screen_description_positive_call);
        view.codeInput.setHint(R.string.phone_code);
        ((ForgotPasswordPresenter) fragment.presenter).onResendClicked();
    }
}
