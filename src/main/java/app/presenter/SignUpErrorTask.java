/*
 * Shows a failed sign-up step on the UI: it hides progress, then maps WaveErrors codes -1 to the
 * no-connection screen, 503 to the unavailable dialog and 401 to the unauthorized dialog. Any
 * other code, and any Throwable that is not a WaveErrors, shows the generic error message.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class SignUpErrorTask implements Runnable {
    public final SignupPresenter presenter;
    public final Throwable exception;

    public SignUpErrorTask(SignupPresenter signupPresenter, Throwable th) {
        this.presenter = signupPresenter;
        this.exception = th;
    }

    @Override
    public void run() {
        this.presenter.view.hideProgress();
        Throwable th = this.exception;
        if (th instanceof WaveErrors) {
            int errorCode = ((WaveErrors) th).errorCode;
            if (errorCode == -1) {
                this.presenter.navigator.showNoConnection();
            } else if (errorCode == 503) {
                this.presenter.navigator.showUnavailableDialog();
            } else if (errorCode != 401) {
                this.presenter.view.showMessage(R.string.error_generic);
            } else {
                this.presenter.navigator.showUnauthorizedDialog();
            }
        } else {
            this.presenter.view.showMessage(R.string.error_generic);
        }
    }
}
