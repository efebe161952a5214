/*
 * Once a meeting point is saved, tracks MEETING_POINT_SAVED, posts the UI update to the main
 * looper and broadcasts a meeting-point modification for the presenter's wave.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;

public class MeetingPointCallback2 implements ResultCallback {
    public final MeetingPointPresenter2 presenter;

    public MeetingPointCallback2(MeetingPointPresenter2 meetingPointPresenter) {
        this.presenter = meetingPointPresenter;
    }

    @Override
    public void onSuccess(Object obj) {
        Wave wave = (Wave) obj;
        presenter.settings.track("MEETING_POINT_SAVED");
        presenter.postMeetingUpdate(presenter);
        // Passing null puts a null meeting_point extra into the broadcast intent.
        presenter.broadcastMeetingPoint(presenter, null);
    }

    @Override
    public void onFailure(Throwable th) {
        presenter.postError(presenter, th);
    }
}
