/*
 * Receives the country list and default country from the splash screen, keeps them in fields, and
 * forwards both unchanged to the signup screen. The two signup methods differ only in the
 * register_mode flag: showHome sends true and showSplash sends false. showOnboarding opens the
 * legal page in the in-app browser instead. Each creation also calls the Facebook helper's
 * logOut2.
 */
package com.obvovo.navigator;

import app.navigator.BaseNavigatorActivity;
import app.navigator.WaveNavigator;
import app.core2.FacebookHelper;
import app.ui.WelcomeView;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;
import com.obvovo.data.entity.Country;

import java.util.ArrayList;

/**
 * Welcome screen that opens signup in register or login mode, or the legal page
 */
public class WelcomeNavigatorImpl extends BaseNavigatorActivity implements WaveNavigator {

    public ArrayList<Country> countries;
    public Country defaultCountry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        // Either value is null when the launching intent lacks it, and a null is forwarded
        // unchanged to signup.
        defaultCountry = (Country) getIntent().getSerializableExtra("default_country");
        countries = (ArrayList<Country>) getIntent().getSerializableExtra("countries");
        replaceFragment(R.id.fl_container, new WelcomeView());
        FacebookHelper.logOut2();
    }

    @Override
    public void showHome() {
        Intent intent = new Intent(this, SignupNavigatorImpl.class);
        intent.putExtra("countries", countries);
        intent.putExtra("default_country", defaultCountry);
        intent.putExtra("register_mode", true);
        startActivity(intent);
    }

    @Override
    public void showOnboarding() {
        Intent intent = new Intent(this, BrowserNavigatorImpl.class);
        intent.putExtra("browser_url", getString(R.string.url_legal));
        // The title travels as a string resource id, not as text, unlike the URL, which is
        // resolved to a string first.
        intent.putExtra("action_bar_title", R.string.profile_option_legal);
        startActivity(intent);
    }

    @Override
    public void showSplash() {
        Intent intent = new Intent(this,SignupNavigatorImpl.class);
        intent.putExtra("countries", countries);
        intent.putExtra("default_country", defaultCountry);
        intent.putExtra("register_mode", false);
        startActivity(intent);
    }
}
