/*
 * Shows the AdsView fragment. Both PermissionNavigator callbacks are reused to open
 * VideoAdNavigatorImpl, each with a different video URL passed under browser_url.
 */
package com.obvovo.navigator;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;

import app.navigator.PermissionNavigator;
import app.navigator.BaseNavigatorActivity;

import app.ui.AdsView;

public class AdsNavigatorImpl extends BaseNavigatorActivity implements PermissionNavigator {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new AdsView());
    }

    @Override
    public void showPermissionRationale() {
        // Rationale opens the second video URL, and settings opens the first.
        String url = getString(R.string.url_video_wave2);
        Intent intent = new Intent(this, VideoAdNavigatorImpl.class);
        intent.putExtra("browser_url", url);
        startActivity(intent);
    }

    @Override
    public void showPermissionSettings() {
        String url = getString(R.string.url_video_wave1);
        Intent intent = new Intent(this, VideoAdNavigatorImpl.class);
        intent.putExtra("browser_url", url);
        startActivity(intent);

    }


}
