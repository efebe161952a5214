/*
 * Main-thread runnable that hides sign-in progress and reports why sign-in failed.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

import app.ui.SignInFragment;

public class SignInErrorHandler implements Runnable {
    public final SigninPresenter presenter;
    public final Throwable error;


    public SignInErrorHandler(SigninPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();

        if (error instanceof WaveErrors) {
            WaveErrors event = (WaveErrors) error;
            // Code 400 puts the wrong-password text into the password title, and -1 and 503 open
            // the navigator dialogs. Every other code, 401 included, shows the generic error, as
            // does any throwable that is not a WaveErrors.
            switch (event.errorCode) {
                case 400:
                    ((SignInFragment)presenter.view).passwordTitle.setText(presenter.getString2(R.string.signin_screen_wrong_password));
                    break;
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
