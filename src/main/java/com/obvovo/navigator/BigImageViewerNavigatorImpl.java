/*
 * Takes a user, an image URL and a chat message date from the launching intent and passes them
 * unchanged as arguments to BigImageViewerFragment. Both navigator callbacks simply close the
 * screen.
 */
package com.obvovo.navigator;

import app.ui.BigImageViewerFragment;

import android.os.Bundle;

import com.obvovo.R;
import com.obvovo.data.entity.User;

import app.navigator.BaseNavigatorActivity;
import app.navigator.ContactsNavigator;

public class BigImageViewerNavigatorImpl extends BaseNavigatorActivity implements ContactsNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        User user = (User) getIntent().getSerializableExtra("user");
        String image_url= getIntent().getStringExtra("image_url");
        long chat_message= getIntent().getLongExtra("chat_message_date",0);

        // Only the user is required, and its absence fails creation. A missing image_url stays
        // null, and a missing date becomes 0.
        if (user == null) {
            throw new IllegalArgumentException("Null user");
        }
        Bundle args = new Bundle();
        args.putString("image_url", image_url);
        args.putSerializable("user", user);
        args.putLong("chat_message_date", chat_message);
        BigImageViewerFragment fragment = new BigImageViewerFragment();
        fragment.setArguments(args);
        replaceFragment(R.id.fl_container, fragment);
    }

    @Override
    public void showProfile() {
        finish();
    }

    @Override
    public void showLogin() {
        finish();
    }
}
