package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

/**
 * Maps a password-change failure to the UI on the main thread, after hiding progress. WaveErrors
 * code -1 shows the no-connection screen and 503 the unavailable dialog. Any other code, including
 * 401, and any other Throwable get the generic message.
 */
public class ServerErrorRunnable implements Runnable {

    public final PasswordChangePresenter presenter;
    public final Throwable throwable;

    public ServerErrorRunnable(PasswordChangePresenter presenter, Throwable throwable) {
        this.presenter = presenter;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        // Only WaveErrors carries an errorCode, so other exceptions cannot be routed by code.
        if (throwable instanceof WaveErrors) {
            WaveErrors errors = (WaveErrors) throwable;
            switch (errors.errorCode) {
                case -1:
                    presenter.model.showNoConnection();
                    break;
                case 503:
                    presenter.model.showUnavailableDialog();
                    break;
                default:
                    presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }
}
