/*
 * Lets the user pick group members from a searchable list, starting with the members passed in the
 * arguments, all preselected. The adapter is built lazily through createAdapter, which loads the
 * user's own number first so setupAdapter can leave the user out. Selection changes adjust a
 * running count that enables the activity's Done action only for 1 to 9 selections, and every
 * change is also reported to the activity. Contacts loaded later by the presenter are merged in on
 * the main thread.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.os.Handler;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.EditGroupMembersNavigatorImpl;
import com.obvovo.presenter.EditGroupMembersPresenter;
import com.obvovo.view.adapter.MembersAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class EditGroupMembersViewImpl extends SearchViewImpl<MembersAdapter> implements MvpView {

    private MembersAdapter adapter2;

    /**
     * Number of currently selected members; starts at the size of the preselected list and moves
     * by one on each selection change.
     */
    private int selectedCount;


    public interface MemberSelectionListener {
        void onSelectionChanged(User user, boolean added);
    }

    public interface MembersLoadedListener {
        void onMembersLoaded(ArrayList<User> contacts);
    }

    private ArrayList<User> members;
    private String ownMsisdn;

    private void decrementCount() {
        selectedCount--;
        updateNavigation();
    }

    private void loadOwnMsisdn() {
        ownMsisdn = AppComponent.getInstance().getSessionManager().getMsisdn();
    }

    /**
     * Reaching exactly 10 shows the max-members toast, and updateNavigation then disables Done,
     * because it enables only counts from 1 to 9.
     */
    private void incrementCount() {
        selectedCount++;
        if (selectedCount == 10) {
            showToast(R.string.error_group_max_member);

        }
        updateNavigation();
    }

    /**
     * Preselected members come from the "users" argument with the user's own number filtered out,
     * so ownMsisdn must already be loaded. The presenter's loaded-contacts callback is wired here,
     * and the count is seeded so Done reflects the initial selection.
     */
    private void setupAdapter() {
        members = new ArrayList<>();

        ArrayList<User> arrayList = (ArrayList<User>) getArguments().getSerializable("users");
        if (arrayList != null) {
            for (User user : arrayList) {
                if (!user.getMsisdn().equals(ownMsisdn)) {
                    user.setSelected(true);
                    members.add(user);
                }
            }
        }

        EditGroupMembersViewImpl.MemberSelectionListener listener = new EditGroupMembersViewImpl.MemberSelectionListener() {

            @Override
            public void onSelectionChanged(User member, boolean added) {
                if (added) {
                    incrementCount();
                    ((EditGroupMembersNavigatorImpl) getActivity()).onMemberAdded(member);
                } else {
                    decrementCount();
                    ((EditGroupMembersNavigatorImpl) getActivity()).onMemberRemoved(member);
                }
            }
        };
        adapter2 = new MembersAdapter(members, listener, getContext());
        adapter2.setRefreshListener(new EditGroupMembersPresenter.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        MembersLoadedListener membersLoadedListener2 = new MembersLoadedListener() {
            @Override
            public void onMembersLoaded(ArrayList<User> members) {
                addFetchedMembers(members);
            }
        };
        presenter.setMembersLoadedListener(membersLoadedListener2);

        selectedCount = members.size();
        updateNavigation();
    }

    public static EditGroupMembersViewImpl newInstance(ArrayList<User> members) {
        EditGroupMembersViewImpl instance = new EditGroupMembersViewImpl();
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", members);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * The callback may arrive off the main thread, so the merge is posted to the main looper
     * before the list or adapter is touched.
     */
    private void addFetchedMembers(final ArrayList<User> fetched) {
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (User user : fetched) {
                    // Duplicates are found with contains, so they depend on User.equals; the
                    // user's own number is never added.
                    if (!members.contains(user) && !user.getMsisdn().equals(ownMsisdn))
                        members.add(user);
                }
                // The merged list is sorted and swapped into the adapter; the activity then
                // receives the adapter's full selected set, not just the newly added users.
                Collections.sort(members);
                adapter2.setItems(members);
                adapter2.notifyDataSetChanged();
                refreshList();
                ((EditGroupMembersNavigatorImpl) getActivity()).updateSelectedMembers(getSelectedMembers());
            }

        });
    }

    @Override
    public String getViewName() {
        return "EditGroupMembersView";
    }

    /**
     * The host activity must be an EditGroupMembersNavigatorImpl; with 0 or with 10 or more
     * selected, Done is disabled.
     */
    public void updateNavigation() {
        if (selectedCount > 0 && selectedCount < 10)
            ((EditGroupMembersNavigatorImpl) getActivity()).enableDone();
        else
            ((EditGroupMembersNavigatorImpl) getActivity()).disableDone();
    }

    /**
     * Own number must be loaded before setupAdapter, which filters on it; the same adapter
     * instance is kept in adapter2 for later merges.
     */
    @Override
    public MembersAdapter createAdapter() {
        loadOwnMsisdn();
        setupAdapter();
        return adapter2;
    }

    @Override
    public boolean shouldShowNavigation() {
        return false;
    }

    @Override
    protected void onActionBarAction() {

    }

    public ArrayList<User> getSelectedMembers() {
        return adapter2.getSelectedItems();
    }

}
