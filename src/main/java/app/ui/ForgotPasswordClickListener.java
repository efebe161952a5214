/*
 * Click handler that first calls goBack on the sign-in presenter, then shows a two-button dialog
 * with the forgot-password texts; its buttons go to a ResendCodeListener for the same fragment.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obvovo.R;

import app.dialog.WaveAlertDialog;
import app.presenter.SigninPresenter;

public class ForgotPasswordClickListener implements View.OnClickListener {
    public final SignInFragment owner;

    public ForgotPasswordClickListener(final SignInFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SigninPresenter signinPresenter = (SigninPresenter) owner.presenter;
        // goBack runs before the dialog is built, so the dialog opens over whatever state goBack
        // leaves.
        signinPresenter.goBack();
        SignInFragment view = signinPresenter.view;
        String title = signinPresenter.getString(R.string.signin_screen_forgot_password_dialog_title);
        String message = signinPresenter.getString(R.string.signin_screen_forgot_password_dialog_message);
        String positiveText = signinPresenter.getString(R.string.btn_yup);
        String negativeText = signinPresenter.getString(R.string.btn_no_way);
        // The dialog is attached to the activity of the presenter's view.
        FragmentActivity activity = view.getActivity();
        WaveAlertDialog dialog = new WaveAlertDialog(activity, null);
        dialog.title = title;
        dialog.body = message;
        dialog.positiveText = positiveText;
        dialog.negativeText = negativeText;
        dialog.listener = new ResendCodeListener(view);
        dialog.show();
    }
}
