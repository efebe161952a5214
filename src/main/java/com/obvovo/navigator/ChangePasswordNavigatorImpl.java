/*
 * Hosts ChangePasswordFragment and takes over the back button while the password view is visible.
 * Back is then routed by the presenter's step. Finishing through showSearchResults returns
 * RESULT_OK, and finishing through showEmptyResults returns no result.
 */
package com.obvovo.navigator;

import app.ui.ChangePasswordFragment;

import android.os.Bundle;

import com.obvovo.R;

import app.navigator.BaseNavigatorActivity;
import app.navigator.ConversationNavigator;

import app.presenter.PasswordChangePresenter;

public class ChangePasswordNavigatorImpl extends BaseNavigatorActivity implements ConversationNavigator {

    public ChangePasswordFragment changePasswordFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigator_single_view);

        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(new Bundle());
        changePasswordFragment = fragment;
        replaceFragment(R.id.fl_container, fragment);
    }

    @Override
    public void onBackPressed() {
        // Back is handled here only when the fragment tagged ChangePasswordPasswordView exists and
        // is visible. Otherwise the activity finishes.
        if (changePasswordFragment != null && getSupportFragmentManager().findFragmentByTag("ChangePasswordPasswordView") != null
                && getSupportFragmentManager().findFragmentByTag("ChangePasswordPasswordView").isVisible()) {
            ChangePasswordFragment passwordFragment = changePasswordFragment;
            PasswordChangePresenter presenter = (PasswordChangePresenter) passwordFragment.presenter;
            // Step 0 asks the model to show empty results. Step 1 returns to the old-password
            // step. Step 2, or any other value, swallows the back press.
            switch (presenter.step) {
                case 0:
                    presenter.model.showEmptyResults();
                    break;
                case 1:
                    presenter.showOldPasswordStep();
                    break;
                case 2:
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * The caller only sees RESULT_OK on this path.
     */
    @Override
    public void showSearchResults() {
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void showEmptyResults() {
        finish();
    }

}
