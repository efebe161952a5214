package com.obvovo.navigator;

import app.core.AppPreferences;
import app.di.AppComponent;
import app.dialog.LoadingDialogFragment;
import app.navigator.BaseNavigatorActivity;
import app.navigator.MapNavigator;
import app.ui.UnidirectionalFragment;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;

/**
 * Activity used for screen {@link UnidirectionalFragment}
 */
public class UnidirectionalNavigatorImpl extends BaseNavigatorActivity implements MapNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new UnidirectionalFragment());
        // Only for launches carrying the shortcut extra: a user who has not registered is sent to the
        // splash flow, and finishAffinity drops this task so Back cannot return here. The fragment
        // has already been added by then.
        if (getIntent().getBooleanExtra("shortcutUnidirectional", false)) {
            if (!((AppPreferences) AppComponent.getInstance().getUserSession()).isRegistered()) {
                Intent intent = new Intent(this, SplashNavigatorImpl.class);
                startActivity(intent);
                finishAffinity();
            }
        }
    }

    /**
     * Closes the loading dialog; may be called from any thread.
     */
    @Override
    public void dismissDialog() {
        LoadingDialogFragment.dismissLoading(getSupportFragmentManager());
    }
}
