/*
 * Shows the profile fragment for the User passed in the "user" extra. A GPS dialog request closes
 * the activity, and a hide request opens UnidirectionalNavigatorImpl.
 */
package com.obvovo.navigator;

import app.navigator.BaseNavigatorActivity;
import app.navigator.GpsNavigator;
import app.ui.ProfileNonWaveUserView;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;
import com.obvovo.data.entity.User;

public class ProfileNonWaveUserNavigatorImpl extends BaseNavigatorActivity implements GpsNavigator {
    @Override public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.navigator_single_view);
        // The extra is passed to the fragment as it is, so a missing "user" extra gives the
        // fragment a null user argument.
        User user = (User) getIntent().getSerializableExtra("user");

        ProfileNonWaveUserView profileNonWaveUserView = new ProfileNonWaveUserView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        profileNonWaveUserView.setArguments(bundle);
        replaceFragment(R.id.fl_container, profileNonWaveUserView);
    }

    @Override public void showGpsDialog() {
        finish();
    }

    @Override public void hideGpsDialog() {
        startActivity(new Intent(this, UnidirectionalNavigatorImpl.class));
    }
}
