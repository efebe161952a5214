package app.presenter;

import com.obvovo.usesCase.error.WaveErrors;

/**
 * Handles a failed app-version check on the main thread without hiding progress. Codes 503 and 401
 * open the unavailable and unauthorized dialogs. Everything else, including -1, is only logged as
 * an unhandled exception.
 */
public class WaveErrorLogRunnable implements Runnable {

    public final WavePresenter presenter;
    public final Throwable throwable;

    public WaveErrorLogRunnable(WavePresenter presenter, Throwable throwable) {
        this.presenter = presenter;
        this.throwable = throwable;
    }

    @Override public void run() {
        if (throwable instanceof WaveErrors) {
            WaveErrors er = (WaveErrors) throwable;
            if (er.errorCode == 503) {
                presenter.model.showUnavailableDialog();
            } else if (er.errorCode == 401) {
                presenter.model.showUnauthorizedDialog();
            } else {
                // Nothing is shown to the user on this path; the throwable is passed to
                // settings.error under the WavePresenter tag.
                presenter.settings.error("WavePresenter", "Unhandled exception", throwable);
            }
        } else {
            presenter.settings.error("WavePresenter", "Unhandled exception", throwable);
        }
    }
}
