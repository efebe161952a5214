/*
 * Shows a ForgotPasswordPresenter failure: progress is hidden first, WaveErrors code -1 opens the
 * no-connection notice and 503 the unavailable dialog.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class ErrorDisplayRunnable implements Runnable {

    public final ForgotPasswordPresenter presenter;
    public final Throwable error;

    public ErrorDisplayRunnable(ForgotPasswordPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        if (error instanceof WaveErrors) {
            int code = ((WaveErrors) error).errorCode;
            if (code == -1) {
                presenter.model.showNoConnection();
            } else if (code == 503) {
                presenter.model.showUnavailableDialog();
            } else {
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }

}
