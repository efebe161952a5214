/*
 * Reports a meeting-point change for MeetingPointPresenter2: success logs the action, posts an
 * update and broadcasts the point given at construction; failure goes to postError.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.MeetingPoint;

import app.callback.ResultCallback;

public class MeetingPointCallback implements ResultCallback {

    public final MeetingPointPresenter2 presenter;
    public final MeetingPoint point;

    public MeetingPointCallback(MeetingPointPresenter2 presenter, MeetingPoint point) {
        this.presenter = presenter;
        this.point = point;
    }

    @Override
    public void onSuccess(Object result) {
        Wave wave = (Wave) result;
        // The action is read from presenter.wave, not from the returned Wave: a null meeting point
        // logs an add, any other value a remove.
        if (presenter.wave.getMeetingPoint() == null) {
            presenter.settings.logAdded();
        } else {
            presenter.settings.logRemoved();
        }
        MeetingPointPresenter2.postMeetingUpdate(presenter);
        MeetingPointPresenter2.broadcastMeetingPoint(presenter, point);
    }

    @Override
    public void onFailure(Throwable e) {
        MeetingPointPresenter2.postError(presenter, e);
    }

}
