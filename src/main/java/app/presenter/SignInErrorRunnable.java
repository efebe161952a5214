package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

import app.ui.ChangePasswordFragment;

/**
 * Shows a password-change sign-in failure on the main thread, after hiding progress. WaveErrors
 * are routed by code, and every other Throwable gets the generic message.
 */
public class SignInErrorRunnable implements Runnable {

    public final PasswordChangePresenter presenter;
    public final Throwable throwable;

    public SignInErrorRunnable(PasswordChangePresenter presenter, Throwable throwable) {
        this.presenter = presenter;
        this.throwable = throwable;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        if (throwable instanceof WaveErrors) {
            WaveErrors errors = (WaveErrors) throwable;
            switch (errors.errorCode) {
                // Code 400 is treated as a wrong password. The message goes into the fragment's
                // titleView2 rather than a popup, so the view must be a ChangePasswordFragment.
                case 400:
                    ((ChangePasswordFragment)presenter.view).titleView2.setText(presenter.getString2(R.string.signin_screen_wrong_password));
                    break;
                // Codes -1 and 503 go to the model's no-connection screen and unavailable dialog.
                // Other codes, such as 401, fall through to the generic message.
                case -1:
                    presenter.model.showNoConnection();
                    break;
                case 503:
                    presenter.model.showUnavailableDialog();
                    break;
                default:
                    presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }
}
