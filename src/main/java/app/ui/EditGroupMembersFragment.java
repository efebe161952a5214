/*
 * Lets the user edit a group's member list. It is built on the search layout without navigation,
 * because isSearchEnabled returns false. createAdapter seeds the list from the "users" argument,
 * then starts a background task that loads stored users and passes them to the presenter through
 * ListResultCallback. The callbacks built here share the fragment's members, selfPhone and
 * membersAdapter fields. The host activity's footer action is shown only while the member count is
 * between 1 and 9.
 */
package app.ui;

import android.view.View;

import com.obvovo.data.entity.User;
import com.obvovo.navigator.EditGroupMembersNavigatorImpl;

import java.util.ArrayList;

import app.contacts.GroupMembersAdapter;
import app.core.AppPreferences;
import app.di.AppComponent;
import app.dialog.FilterableAdapter;
import app.presenter.ListResultCallback;
import app.presenter.MeetingPointPresenter;
import app.usecase.OwnUserTask;
import app.usecase.StoreHolder;

public class EditGroupMembersFragment extends SearchFragment {
    public static final int DEFAULT_INDEX = 0x0;
    public GroupMembersAdapter membersAdapter;
    public String selfPhone;
    public ArrayList<User> members;
    public int memberCount;

    @Override
    public String getTitle() {
        return "";
    }

    public void updateFooterVisibility() {
        // Shown for 1 to 9 members; 0, or 10 and above, hides it. The host activity must be an
        // EditGroupMembersNavigatorImpl.
        if (memberCount > 0 && memberCount < 10) {
            ((EditGroupMembersNavigatorImpl) getActivity()).actionBarAction.setVisibility(View.VISIBLE);
        } else {
            ((EditGroupMembersNavigatorImpl) getActivity()).actionBarAction.setVisibility(View.GONE);
        }
    }

    @Override
    public FilterableAdapter createAdapter() {
        AppComponent component = AppComponent.getInstance();
        // The own phone number is kept so the own user is left out of the member list.
        selfPhone = ((AppPreferences) component.getUserSession()).getOwnMsisdn();
        members = new ArrayList<>();
        ArrayList<User> selectedUsers = (ArrayList<User>) getArguments().getSerializable("users");
        if (selectedUsers != null) {
            for (User user : selectedUsers) {
                // Every passed user needs a non-null phone number, or this call throws; each user
                // kept is marked selected.
                if (!user.getMsisdn().equals(selfPhone)) {
                    user.setSelected(true);
                    members.add(user);
                }
            }
        }
        MembersCallbackImpl controller = new MembersCallbackImpl(this);
        membersAdapter = new GroupMembersAdapter(members, controller, getContext());
        membersAdapter.selectionCallback = new ActionCallbackAdapter(this);
        MeetingPointPresenter meetingPointPresenter = (MeetingPointPresenter) presenter;
        MembersCallbackImpl membersCallback = new MembersCallbackImpl(this);
        StoreHolder storeHolder = meetingPointPresenter.useCase;
        ListResultCallback resultCallback = new ListResultCallback(meetingPointPresenter, membersCallback);
        // loads the stored users off the main thread
        new Thread(new OwnUserTask(storeHolder, resultCallback)).start();
        // Counts only the users from the argument; the thread started above may still be running.
        memberCount = members.size();
        updateFooterVisibility();
        return membersAdapter;
    }

    @Override
    public String getViewName() {
        return "EditGroupMembersView";
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void onActionBarActionClick() {

    }

    public interface MembersCallback {

    }

    public interface MembersListener {

    }
}
