package app.presenter;

import app.core2.TimeTextFormatter;

/**
 * Main-thread tick for the unidirectional screen. It asks the link builder how much time the
 * current unidirectional has left, then either switches to retry or rewrites the two time labels.
 */
public class ProfileRefreshRunnable implements Runnable {

    public final UnidirectionalPresenter presenter;

    public ProfileRefreshRunnable(UnidirectionalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void run() {
        long remaining = presenter.linkBuilder.getDirectionDuration(presenter.unidirectional);
        // Anything under 1000 counts as expired. For example, 999 shows retry, while 1000 still
        // updates the labels.
        if (remaining < 1000) {
            //time for this unidirectional expired
            presenter.showRetry();
        } else {
            //recalculate direction time left
            presenter.content = presenter.linkBuilder.toFormattedDirection(presenter.unidirectional);
            // content is cast to TimeParts, whose value and unit go into separate views.
            presenter.view.timeLeftText.setText(((TimeTextFormatter.TimeParts) presenter.content).value);
            presenter.view.timeText.setText(((TimeTextFormatter.TimeParts) presenter.content).unit);
        }
    }
}
