package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

/**
 * Main-thread failure handler for WavePresenter wave loads. Progress is hidden first; then
 * WaveErrors codes -1, 503 and 401 map to the no-connection screen, unavailable dialog and
 * unauthorized dialog.
 */
public class WaveErrorRunnable implements Runnable {

    public final WavePresenter presenter;
    public final Throwable throwable;

    public WaveErrorRunnable(WavePresenter presenter, Throwable throwable) {
        this.presenter = presenter;
        this.throwable = throwable;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        if (throwable instanceof WaveErrors) {
            WaveErrors errors = (WaveErrors) throwable;
            // Any other code, and any throwable that is not a WaveErrors, shows error_generic
            // through the view instead of the model.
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
