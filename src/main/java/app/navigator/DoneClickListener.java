/*
 * Click handler for the group-members editor's done action: it takes the selected users from the
 * EditGroupMembersFragment adapter, returns them to the caller as the "users" extra with RESULT_OK
 * and finishes the activity. membersFragment must be an EditGroupMembersFragment, or the cast
 * throws ClassCastException.
 */
package app.navigator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvovo.data.entity.User;
import com.obvovo.navigator.EditGroupMembersNavigatorImpl;

import app.ui.EditGroupMembersFragment;

import java.util.ArrayList;

public class DoneClickListener implements View.OnClickListener {

    public final EditGroupMembersNavigatorImpl activity;

    public DoneClickListener(EditGroupMembersNavigatorImpl activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditGroupMembersFragment fragment = (EditGroupMembersFragment) activity.membersFragment;
        ArrayList<User> users = fragment.membersAdapter.selectedUsers;

        Intent returnIntent = new Intent();
        returnIntent.putExtra("users", users);

        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
