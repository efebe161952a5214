/*
 * Hands a loaded list to MeetingPointListUpdater, posted on the main looper of the presenter's
 * context so the adapter changes on the main thread.
 */
package app.presenter;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;

public class MeetingPointListCallback implements ResultCallback {

    public final MeetingPointPresenter presenter;

    public MeetingPointListCallback(MeetingPointPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        List list = (List) result;
        // The result must be an ArrayList for the cast.
        new Handler(presenter.getContext().getMainLooper()).post(new MeetingPointListUpdater(presenter, (ArrayList) list));
    }

    @Override
    public void onFailure(Throwable e) {

    }
}
