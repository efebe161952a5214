/*
 * Turns a loaded member list into a UI update for the group members screen. The update is posted
 * to the fragment's main looper.
 */
package app.presenter;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;
import app.ui.EditGroupMembersFragment;
import app.ui.EditGroupMembersFragment.MembersCallback;
import app.ui.MembersCallbackImpl;
import app.ui.UpdateMembersTask;

public class ListResultCallback implements ResultCallback {

    public final MembersCallback listener;

    public ListResultCallback(MeetingPointPresenter presenter, MembersCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Throwable t){
    }

    @Override
    public void onSuccess(Object result) {
        List list = (List)result;
        // The result must be an ArrayList, not just a List; any other List implementation throws
        // ClassCastException here.
        ArrayList members = (ArrayList)list;
        // The listener must be a MembersCallbackImpl; its fragment supplies both the looper and
        // the target of UpdateMembersTask.
        EditGroupMembersFragment fragment = ((MembersCallbackImpl)listener).fragment;
        new Handler(fragment.getContext().getMainLooper()).post(new UpdateMembersTask(fragment, members));
    }
}
