/*
 * Shows a web page from the browser_url and action_bar_title intent extras. The is_aidsquad extra
 * picks one of two browser fragments. Finishing through showGroupInfo reports RESULT_OK to the
 * caller.
 */
package com.obvovo.navigator;

import app.ui.BrowserView;
import app.ui.BrowserFragment;

import android.app.Activity;
import android.os.Bundle;

import com.obvovo.R;

import app.navigator.BaseNavigatorActivity;
import app.navigator.NotificationNavigator;

public class BrowserNavigatorImpl extends BaseNavigatorActivity implements NotificationNavigator {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);

        // When true, BrowserView is used, otherwise BrowserFragment. Both get the same two
        // arguments. A missing title becomes 0 and a missing URL becomes null.
        Boolean isAidsquad=getIntent().getBooleanExtra("is_aidsquad",false);
        if(isAidsquad)
        {
            int title = getIntent().getIntExtra("action_bar_title",0);
            String url = getIntent().getStringExtra("browser_url");
            Bundle args = new Bundle();
            args.putInt("action_bar_title", title);
            args.putString("browser_url", url);
            BrowserView fragment = new BrowserView();
            fragment.setArguments(args);
            replaceFragment(R.id.fl_container, fragment);
        }
        else
        {
            int title = getIntent().getIntExtra("action_bar_title",0);
            String url = getIntent().getStringExtra("browser_url");
            Bundle args = new Bundle();
            args.putInt("action_bar_title", title);
            args.putString("browser_url", url);
            BrowserFragment fragment = new BrowserFragment();
            fragment.setArguments(args);
            replaceFragment(R.id.fl_container, fragment);
        }
    }

    @Override
    public void showGroupInfo() {
        // Runs on the UI thread, so it can be called from a background thread. The caller receives
        // RESULT_OK.
        runOnUiThread(() -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
