/*
 * Searchable list of users with an invite action on each row. The presenter builds the adapter
 * around a click listener that maps the tapped row back to its User and asks the presenter to
 * invite that user.
 */
package com.obvovo.view;

import android.view.View;

import com.obvovo.R;
import com.obvovo.data.entity.User;
import com.obvovo.view.adapter.InviteMembersAdapter;

public class InviteFriendsViewImpl extends SearchViewImpl<InviteMembersAdapter> implements MvpView {

    View.OnClickListener clickListener;

    @Override
    public String getViewName() {
        return "InviteFriendsView";
    }

    @Override
    public InviteMembersAdapter createAdapter() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getEntityForView returns the row's entity, which is cast to User, so every row
                // in this adapter must hold a User.
                presenter.inviteUser((User) getEntityForView(view));
            }
        };
        return presenter.createInviteAdapter(clickListener);
    }

    public static InviteFriendsViewImpl newInstance() {
        return new InviteFriendsViewImpl();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.edit_group_members);
    }

    @Override
    protected void onActionBarAction() {

    }

    @Override
    public void hideToolbar() {
        super.hideToolbar();
    }

    @Override
    public boolean shouldShowNavigation() {
        return false;
    }

}
