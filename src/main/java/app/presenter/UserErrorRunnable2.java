package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

/**
 * Shows a signup user-creation failure on the main thread. Progress is hidden first; then
 * WaveErrors codes -1, 503 and 401 open the model's no-connection screen, unavailable dialog or
 * unauthorized dialog.
 */
public class UserErrorRunnable2 implements Runnable {

    public final SignupPresenter presenter;
    public final Throwable throwable;

    public UserErrorRunnable2(SignupPresenter presenter, Throwable throwable) {
        this.presenter = presenter;
        this.throwable = throwable;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        if (throwable instanceof WaveErrors) {
            WaveErrors errors = (WaveErrors) throwable;
            // Codes outside these three, and exceptions that are not WaveErrors, show the generic
            // error; for example, a 500 gets error_generic.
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
