/*
 * Hosts CreateGroupView, passing it the users from the launching intent. When a wave id or chat id
 * is positive, it also passes both ids and the "change_name_old" string. showMediaUrl ends the
 * screen with RESULT_OK, returning the given name as "group_title" together with the user list.
 */
package com.obvovo.navigator;

import app.ui.CreateGroupView;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;
import com.obvovo.data.entity.User;

import java.util.ArrayList;

import app.navigator.BaseNavigatorActivity;
import app.navigator.MediaNavigator;

public class CreateGroupNavigatorImpl extends BaseNavigatorActivity implements MediaNavigator {

    public CreateGroupView createGroupFragment;

    @Override
    public void showMediaUrl(String groupName) {
        // The launching intent itself is reused as the result, so every extra the caller sent
        // comes back, with "group_title" added.
        Intent intent = getIntent();
        intent.putExtra("group_title", groupName);
        intent.putExtra("users", getIntent().getSerializableExtra("users"));
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);

        ArrayList<User> users = (ArrayList<User>) getIntent().getSerializableExtra("users");

        // Both ids default to 0. Example: wave_id 0 with chat_id 7 takes the first branch and
        // passes both ids, the 0 included. Zero or negative values for both take the plain branch,
        // which passes only the users.
        long waveId = getIntent().getLongExtra("wave_id", 0);

        long chatId = getIntent().getLongExtra("chat_id", 0);

        String oldName = getIntent().getStringExtra("change_name_old");

        if (waveId > 0 || chatId > 0) {

            createGroupFragment = new CreateGroupView();
            Bundle extras = new Bundle();
            extras.putSerializable("users", users);
            extras.putLong("chat_id", chatId);
            extras.putLong("wave_id", waveId);
            extras.putString("change_name_old", oldName);
            createGroupFragment.setArguments(extras);
        } else {
            createGroupFragment = new CreateGroupView();
            Bundle extras = new Bundle();
            extras.putSerializable("users", users);
            createGroupFragment.setArguments(extras);
        }

        replaceFragment(R.id.fl_container, createGroupFragment);
    }
}
