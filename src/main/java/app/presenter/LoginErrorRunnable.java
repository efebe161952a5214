/*
 * Resets firstLoad for WaveConfigurationPresenter, then routes the failure: WaveErrors codes -1,
 * 503 and 401 open model notices, 404 shows chat loading, anything else error_generic.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

/**
 * Handle an error on the wave configuration screen
 * Process error message depending on error code
 */
public class LoginErrorRunnable implements Runnable {

    public final WaveConfigurationPresenter presenter;
    public final Throwable error;

    public LoginErrorRunnable(WaveConfigurationPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public void run() {
        // Set before any branch, so every outcome, including 404, leaves firstLoad true.
        presenter.firstLoad = true;
        if (error instanceof WaveErrors) {
            int code = ((WaveErrors) error).errorCode;
            if (code == -1) {
                presenter.view.hideProgress();
                presenter.model.showNoConnection();
            } else if (code == 404) {
                // Only this branch leaves the progress indicator shown; every other branch hides
                // it before its notice.
                presenter.model.showChatLoading();
            } else if (code == 503) {
                presenter.view.hideProgress();
                presenter.model.showUnavailableDialog();
            } else if (code == 401) {
                presenter.view.hideProgress();
                presenter.model.showUnauthorizedDialog();
            } else {
                presenter.view.hideProgress();
                // A WaveErrors with an unlisted code, for example 500, ends here just like a
                // non-WaveErrors throwable.
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.hideProgress();
            presenter.view.showMessage(R.string.error_generic);
        }
    }

}
