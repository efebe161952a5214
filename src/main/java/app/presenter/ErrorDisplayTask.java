/*
 * Shows a failed sign-in step on the UI: it hides the progress indicator, then picks a screen from
 * the error. A WaveErrors code of -1 opens the no-connection screen and 503 opens the unavailable
 * dialog. Any other code, and any other Throwable, shows the generic message.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class ErrorDisplayTask implements Runnable {
    public final SigninPresenter presenter;
    public final Throwable exception;

    public ErrorDisplayTask(SigninPresenter signinPresenter, Throwable th) {
        this.presenter = signinPresenter;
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
            } else if (errorCode != 503) {
                this.presenter.view.showMessage(R.string.error_generic);
            } else {
                this.presenter.navigator.showUnavailableDialog();
            }
        } else {
            this.presenter.view.showMessage(R.string.error_generic);
        }
    }
}
