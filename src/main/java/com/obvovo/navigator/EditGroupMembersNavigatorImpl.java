/*
 * Shows EditGroupMembersFragment with the "users" list from the intent, inside a layout that has
 * its own action bar and a member slider. The action label reads Next when "parent_activity" is
 * "main_activity" and Finish otherwise; a tap is handled by a DoneClickListener given this
 * activity. The back arrow is made visible, and the fragment's recycler is set up on every start.
 * All UserSelectNavigator methods here do nothing, and isSearchable always returns false.
 */
package com.obvovo.navigator;

import app.ui.SearchFragment;
import app.ui.EditGroupMembersFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovo.R;
import com.obvovo.components.GroupMembersSlider;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.User;

import java.util.ArrayList;

import app.navigator.BaseNavigatorActivity;
import app.navigator.DoneClickListener;
import app.navigator.UserSelectNavigator;

public class EditGroupMembersNavigatorImpl extends BaseNavigatorActivity implements UserSelectNavigator {

    /**
     * Kept so onStart can call setupRecycler on the fragment created in onCreate.
     */
    public SearchFragment membersFragment;

    public GroupMembersSlider membersSlider;

    /**
     * The action-bar label whose text depends on "parent_activity" and which carries the
     * DoneClickListener.
     */
    public TextView actionBarAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_group_members);

        ArrayList<User> users = (ArrayList<User>) getIntent().getSerializableExtra("users");

        EditGroupMembersFragment fragment = new EditGroupMembersFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("users", users);
        fragment.setArguments(extras);
        membersFragment = fragment;
        replaceFragment(R.id.fl_container, fragment);

        TextView title = (TextView) findViewById(R.id.tvActionBarTitle);
        title.setText(getString(R.string.edit_group_members));

        actionBarAction = (TextView) findViewById(R.id.tvActionBarAction);
        String parentActivity = getIntent().getStringExtra("parent_activity");
        // The null check lets the screen open without "parent_activity"; it then shows Finish.
        if (parentActivity != null && parentActivity.equals("main_activity")) {
            actionBarAction.setText(getString(R.string.btn_next));
        } else {
            actionBarAction.setText(getString(R.string.btn_finish));
        }
        actionBarAction.setOnClickListener(new DoneClickListener(this));

        ImageButton ibtnBackArrow = (ImageButton) findViewById(R.id.ibtnBackArrow);
        ibtnBackArrow.setVisibility(View.VISIBLE);

        // Looked up after setContentView, since the slider lives in the navigator_group_members
        // layout.
        membersSlider = (GroupMembersSlider) findViewById(R.id.groupMemberSlider);
    }

    @Override
    public void onStart() {
        // Runs on every start, including returns from other screens, not only after onCreate.
        super.onStart();
        membersFragment.setupRecycler();
    }

    @Override
    public void openUserProfile(User user) {}

    @Override
    public void setSearchable(boolean isSearchable) {}

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void setSearchResult(BaseEntity entity) {}
}
