/*
 * Shows the AboutView fragment. The SignUpNavigator callbacks are reused so that each one opens a
 * different link: website, Facebook, YouTube, Twitter, LinkedIn or Instagram. Each link opens in
 * BrowserNavigatorImpl with a matching action bar title.
 */
package com.obvovo.navigator;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;

import app.navigator.SignUpNavigator;
import app.navigator.BaseNavigatorActivity;

import app.ui.AboutView;

public class AboutNavigatorImpl extends BaseNavigatorActivity implements SignUpNavigator {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new AboutView());
    }



    @Override
    public void showTerms() {
        openUrl(getString(R.string.url_website),R.string.app_name);
    }

    @Override
    public void showPhoneInput() {
        openUrl(getString(R.string.url_facebook),R.string.facebook);
    }

    @Override
    public void showCodeInput() {
        openUrl(getString(R.string.url_youtube),R.string.youtube);
    }

    @Override
    public void showPasswordInput() {
        openUrl(getString(R.string.url_twitter),R.string.twitter);
    }

    @Override
    public void showWelcome() {
        openUrl(getString(R.string.url_linkedin),R.string.linkedin);
    }

    @Override
    public void showProfileSetup() {
        openUrl(getString(R.string.url_instagram),R.string.instagram);
    }

    /**
     * The title is passed as a string resource id, not text. is_aidsquad is never set here, so
     * BrowserNavigatorImpl reads false and shows BrowserFragment.
     */
    public final void openUrl(final String url, int title) {
        Intent intent = new Intent(this, BrowserNavigatorImpl.class);
        intent.putExtra("browser_url", url);
        intent.putExtra("action_bar_title", title);
        startActivity(intent);
    }
}
