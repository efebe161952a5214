/*
 * Runnable that hides SignupPresenter's progress and maps an error to UI feedback. Only WaveErrors
 * codes -1 (no connection) and 503 (unavailable) get their own screens.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class WaveErrorTask implements Runnable {
    public final SignupPresenter presenter;
    public final Throwable error;

    public WaveErrorTask(SignupPresenter signupPresenter, Throwable th) {
        this.presenter = signupPresenter;
        this.error = th;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        if (error instanceof WaveErrors) {
            int errorCode = ((WaveErrors) error).errorCode;
            if (errorCode == -1) {
                presenter.model.showNoConnection();
            } else if (errorCode == 503) {
                presenter.model.showUnavailableDialog();
            } else {
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }
}
