/*
 * Shows a WavePresenter failure: progress is hidden first, then WaveErrors codes -1, 503 and 401
 * each open a model notice.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class UserErrorRunnable implements Runnable {

    public final WavePresenter presenter;
    public final Throwable error;

    public UserErrorRunnable(WavePresenter presenter, Throwable error) {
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
            } else if (code == 401) {
                presenter.model.showUnauthorizedDialog();
            } else {
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }

}
