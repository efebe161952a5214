package app.presenter;

import android.os.Handler;

/**
 * Background loop that posts a ProfileRefreshRunnable to the main looper once a minute. It keeps
 * going while the presenter still has a context and its running flag is false.
 */
public class PollingRunnable implements Runnable {

    public final UnidirectionalPresenter presenter;

    public PollingRunnable(UnidirectionalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void run() {
        while (presenter.getContext() != null && !presenter.running) {
            new Handler(presenter.getContext().getMainLooper()).post(new ProfileRefreshRunnable(presenter));
            try {
                // Blocks for 60000 ms, one minute, so the stop conditions are rechecked only that
                // often. An interrupt is logged and the loop carries on.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                presenter.settings.logError("UnidirectionalPresenter", "Interruption while 60000", e);
            }
        }
    }
}
