/*
 * Hosts the splash fragment in the shared single-container layout and turns the country-picker
 * callbacks into navigation. A country list with its default goes to the welcome screen as intent
 * extras, the loading callback opens the main screen, and the error callback starts a contact sync
 * through the app component instead of opening a screen.
 */
package com.obvovo.navigator;

import app.di.AppComponent;
import app.navigator.BaseNavigatorActivity;
import app.navigator.CountryPickerNavigator;
import app.ui.SplashFragment;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;
import com.obvovo.data.entity.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen hosting {@link SplashFragment}
 */
public class SplashNavigatorImpl extends BaseNavigatorActivity implements CountryPickerNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new SplashFragment());
    }

    @Override
    public void showCountries(List<Country> countries, Country defaultCountry) {
        Intent intent = new Intent(this, WelcomeNavigatorImpl.class);
        // The cast requires the list to be an ArrayList so it can travel as a Serializable extra;
        // any other List implementation throws ClassCastException here.
        intent.putExtra("countries", (ArrayList<Country>) countries);
        intent.putExtra("default_country", defaultCountry);
        startActivity(intent);
    }

    @Override
    public void showCountriesLoading() {
        Intent intent = new Intent(this, MainNavigatorImpl.class);
        startActivity(intent);
    }

    @Override
    public void showCountriesError() {
        // No screen is started and this activity is not finished; the only effect is the contact
        // sync.
        AppComponent.getInstance().createSyncRepository().syncContacts();
    }
}
