/*
 * Shows a failed newsletter subscription: progress is hidden, WaveErrors codes -1, 503 and 401
 * open model notices, 400 shows about_suscribe_email_error_suscribed, and any other error
 * error_generic.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class SubscribeErrorRunnable implements Runnable {

    public final NewsletterPresenter presenter;
    public final Throwable error;

    public SubscribeErrorRunnable(NewsletterPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        if (error instanceof WaveErrors) {
            // The code is read only from a WaveErrors; any other throwable type shows
            // error_generic regardless of its content.
            int code = ((WaveErrors) error).errorCode;
            if (code == -1) {
                presenter.model.showNoConnection();
            } else if (code == 503) {
                presenter.model.showUnavailableDialog();
            } else if (code == 401) {
                presenter.model.showUnauthorizedDialog();
            } else if (code == 400) {
                presenter.view.showMessage(R.string.about_suscribe_email_error_suscribed);
            } else {
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }

}
