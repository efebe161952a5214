/*
 * Runnable that merges a batch of users into the edit-members fragment's list, then refreshes the
 * adapter, the alphabet and the activity's member slider. It touches views, so it must run on the
 * main thread.
 */
package app.ui;

import androidx.fragment.app.FragmentActivity;

import com.obvovo.data.entity.User;
import com.obvovo.navigator.EditGroupMembersNavigatorImpl;

import java.util.ArrayList;
import java.util.Collections;

import app.contacts.GroupMembersAdapter;
import app.core.AppPreferences;
import app.di.AppComponent;

public class UpdateMembersTask implements Runnable {
    public final EditGroupMembersFragment owner;
    public final ArrayList<User> users;

    public UpdateMembersTask(final EditGroupMembersFragment owner, final ArrayList<User> users) {
        this.owner = owner;
        this.users = users;
    }

    @Override
    public void run() {
        for (User user : users) {
            // Skips users already present, compared by equals, and any user with the own phone
            // number.
            if (!owner.members.contains(user)) {
                if (!user.getMsisdn().equals(owner.selfPhone)) {
                    owner.members.add(user);
                }
            }
        }
        // User must be Comparable; the sorted list is copied into fresh allUsers and filteredUsers
        // lists so both match it.
        Collections.sort(owner.members);
        GroupMembersAdapter membersAdapter = owner.membersAdapter;
        membersAdapter.allUsers = new ArrayList<>();
        membersAdapter.filteredUsers = new ArrayList<>();
        membersAdapter.allUsers.addAll(owner.members);
        membersAdapter.filteredUsers.addAll(owner.members);
        owner.membersAdapter.notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the alphabet reads the new items.
        owner.updateAlphabet();
        FragmentActivity activity = owner.getActivity();
        EditGroupMembersNavigatorImpl navigator;
        if (activity instanceof EditGroupMembersNavigatorImpl) {
            navigator = (EditGroupMembersNavigatorImpl) activity;
            ArrayList<User> selectedUsers = owner.membersAdapter.selectedUsers;
            // the own user always heads the member list
            User self = AppComponent.getInstance().getUserSession().getUser();
            if (!selectedUsers.contains(self)) {
                selectedUsers.add(0, self);
            }
            navigator.membersSlider.setGroupMembers(selectedUsers);
        } else {
            // Reached when the fragment has no activity or a different host; the slider is not
            // updated then.
            owner.logger.logError("EditGroupMembersViewImpl", "Database callback failed because activity is null!", null);
        }
    }
}
