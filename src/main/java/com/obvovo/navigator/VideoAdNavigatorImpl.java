/*
 * Shows the video ad fragment, handing it the URL received under the browser_url extra as a
 * fragment argument with the same key. The activity finishes itself when the fragment asks to
 * close the screen.
 */
package com.obvovo.navigator;

import app.navigator.BaseNavigatorActivity;
import app.navigator.ScreenNavigator;
import app.ui.VideoAdFragment;

import android.os.Bundle;

import com.obvovo.R;

/**
 * Activity used for screen {@link VideoAdFragment}
 */
public class VideoAdNavigatorImpl extends BaseNavigatorActivity implements ScreenNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        // Null when the launching intent lacks the extra; the null is passed on unchanged in the
        // bundle.
        String videoUrl = getIntent().getStringExtra("browser_url");
        VideoAdFragment fragment = new VideoAdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("browser_url", videoUrl);
        fragment.setArguments(bundle);
        replaceFragment(R.id.fl_container, fragment);
    }

    @Override
    public void closeScreen() {
        finish();
    }
}
