/*
 * Hosts the spread-the-word fragment in the shared single-container layout. It overrides nothing
 * from the contact-navigator interface itself and only places the fragment on creation.
 */
package com.obvovo.navigator;

import app.navigator.BaseNavigatorActivity;
import app.navigator.ContactNavigator;
import app.ui.SpreadTheWordFragment;

import android.os.Bundle;

import com.obvovo.R;

/**
 * Activity used for screen {@link SpreadTheWordFragment}
 */
public class SpreadTheWordNavigatorImpl extends BaseNavigatorActivity implements ContactNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new SpreadTheWordFragment());
    }
}
