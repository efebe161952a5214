/*
 * Runnable that reports a failure through the presenter it was built with. It hides progress, then
 * picks the feedback from the error code when the error is a WaveErrors, and shows the generic
 * message for any other error.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class ErrorPresenterTask implements Runnable {
    public final ForgotPasswordPresenter presenter;
    public final Throwable error;

    public ErrorPresenterTask(ForgotPasswordPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        if (error instanceof WaveErrors) {
            int errorCode = ((WaveErrors) error).errorCode;
            // -1 and 503 open screens through the model; 400 and every other code show a message
            // on the view.
            if (errorCode == -1) {
                presenter.model.showNoConnection();
            } else if (errorCode == 503) {
                presenter.model.showUnavailableDialog();
            } else if (errorCode == 400) {
                presenter.view.showMessage(R.string.error_verifying_sms);
            } else {
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }
}
