/*
 * Runnable that restores the sign-up form after a failed request and reports the failure.
 */
package app.presenter;

import android.view.View;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

import app.ui.SignUpFragment;

public class ConnectionErrorHandler implements Runnable {
    public final SignupPresenter presenter;
    public final Throwable error;

    public ConnectionErrorHandler(SignupPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    /**
     * Touches views, so it must run on the main thread; the next button is re-enabled and the
     * loading view hidden before any dialog or message appears.
     */
    @Override
    public void run() {
        // Hide progress
        ((SignUpFragment)presenter.view).nextButton.setEnabled(true);
        ((SignUpFragment)presenter.view).loadingView.setVisibility(View.GONE);

        // Maps WaveErrors codes to navigator dialogs: -1 to showNoConnection, 503 to
        // showUnavailableDialog and 401 to showUnauthorizedDialog. Any other code, and any
        // throwable that is not a WaveErrors, shows the generic error.
        presenter.hideKeyboard();
        if (error instanceof WaveErrors) {
            WaveErrors event = (WaveErrors) error;
            switch (event.errorCode) {
                case -1:
                    presenter.model.showNoConnection();
                    break;
                case 503:
                    presenter.model.showUnavailableDialog();
                    break;
                case 401:
                    presenter.model.showUnauthorizedDialog();
                    break;
                default:
                    presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }
}
