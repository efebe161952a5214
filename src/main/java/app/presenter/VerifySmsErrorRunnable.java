/*
 * Shows a failed SMS or sign-in step on ForgotPasswordPresenter's screen. It hides progress first,
 * then picks the message from the error's code.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class VerifySmsErrorRunnable implements Runnable {
    public final ForgotPasswordPresenter presenter;
    public final Throwable error;

    public VerifySmsErrorRunnable(ForgotPasswordPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public void run() {
        this.presenter.view.hideProgress();
        // For WaveErrors: 503 has the model show the country-empty state, 400 puts the SMS
        // verification error in the password title, and -1 shows no connection. Any other code,
        // and any other kind of throwable, shows the generic error message.
        if (this.error instanceof WaveErrors) {
            int errorCode = ((WaveErrors) this.error).errorCode;
            if (errorCode == 503) {
                this.presenter.model.showCountryEmpty();
            } else if (errorCode != 400) {
                if (errorCode == -1) {
                    this.presenter.model.showNoConnection();
                } else {
                    this.presenter.view.showMessage(R.string.error_generic);
                }
            } else {
                this.presenter.view.passwordTitle.setText(this.presenter.getString(R.string.error_verifying_sms));
            }
        } else {
            this.presenter.view.showMessage(R.string.error_generic);
        }

    }
}
