/*
 * Shows a failed meeting-point change for MeetingPointPresenter2: progress is hidden, WaveErrors
 * codes -1, 503 and 401 open model notices, and everything else is logged and reported with
 * error_putting_meeting_point.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class MeetingPointErrorRunnable implements Runnable {

    public final MeetingPointPresenter2 presenter;
    public final Throwable error;

    public MeetingPointErrorRunnable(MeetingPointPresenter2 presenter, Throwable error) {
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
                // The log line carries the code, so 500 gives "code error: 500"; the
                // non-WaveErrors branch below logs without a code.
                presenter.settings.error("MeetingPointSearchPresenter", "Error when try to add/remove meeting point, code error: " + code, error);
                presenter.view.showMessage(R.string.error_putting_meeting_point);
            }
        } else {
            presenter.settings.error("MeetingPointSearchPresenter", "Error when try to add/remove meeting point", error);
            presenter.view.showMessage(R.string.error_putting_meeting_point);
        }


    }

}
