/*
 * Shows InviteFriendsFragment in the invite layout, setting the action-bar title and making the
 * back arrow visible. The fragment's recycler is set up on every start. Choosing a user opens
 * ProfileNonWaveUserNavigatorImpl with that user. Search is turned off: isSearchable returns false
 * and the two setters do nothing.
 */
package com.obvovo.navigator;

import app.ui.SearchFragment;
import app.ui.InviteFriendsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovo.R;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.User;

import app.navigator.BaseNavigatorActivity;
import app.navigator.UserSelectNavigator;

public class InviteFriendsNavigatorImpl extends BaseNavigatorActivity implements UserSelectNavigator {

    /**
     * Created in onCreate and used again in onStart, which needs it to exist.
     */
    public SearchFragment inviteFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_invite_friends);

        inviteFragment = new InviteFriendsFragment();
        replaceFragment(R.id.fl_container, inviteFragment);

        TextView title = (TextView) findViewById(R.id.tvActionBarTitle);
        title.setText(getString(R.string.invite_screen));

        ImageButton ibtnBackArrow = (ImageButton) findViewById(R.id.ibtnBackArrow);
        ibtnBackArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from the profile screen.
        inviteFragment.setupRecycler();
    }

    @Override
    public void openUserProfile(User user) {
        Intent intent = new Intent(this, ProfileNonWaveUserNavigatorImpl.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void setSearchable(boolean isSearchable) {}

    @Override
    public void setSearchResult(BaseEntity entity) {}
}
