/*
 * Runnable that hides WavePresenter's progress indicator and turns an error into matching UI
 * feedback.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class ChatErrorTask implements Runnable {
    public final WavePresenter presenter;
    public final Throwable error;

    public ChatErrorTask(WavePresenter wavePresenter, Throwable th) {
        this.presenter = wavePresenter;
        this.error = th;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        // Only WaveErrors carry an errorCode: -1 shows no connection, 503 the unavailable dialog
        // and 401 the unauthorized dialog. Any other code, and any other Throwable type, falls
        // back to the generic error message.
        if (error instanceof WaveErrors) {
            int errorCode = ((WaveErrors) error).errorCode;
            if (errorCode == -1) {
                presenter.model.showNoConnection();
            } else if (errorCode == 503) {
                presenter.model.showUnavailableDialog();
            } else if (errorCode == 401) {
                presenter.model.showUnauthorizedDialog();
            } else {
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }
}
