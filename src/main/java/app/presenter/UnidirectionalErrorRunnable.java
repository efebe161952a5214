package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

/**
 * Reports a unidirectional request failure on the main thread. It hides progress, then routes
 * WaveErrors codes -1, 503 and 401 to the model's no-connection screen, unavailable dialog and
 * unauthorized dialog.
 */
public class UnidirectionalErrorRunnable implements Runnable {

    public final UnidirectionalPresenter presenter;
    public final Throwable error;

    public UnidirectionalErrorRunnable(UnidirectionalPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        if (error instanceof WaveErrors) {
            WaveErrors errors = (WaveErrors) error;
            // Any other code, such as 400, and any Throwable that is not a WaveErrors both end in
            // the generic error message.
            switch (errors.errorCode) {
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
