package com.obvovo.navigator;

import app.ui.CreditsView;

import android.os.Bundle;

import com.obvovo.R;

import app.navigator.BaseNavigatorActivity;
import app.navigator.WaveListNavigator;

/**
 * Only hosts CreditsView in fl_container.
 */
public class CreditsNavigatorImpl extends BaseNavigatorActivity implements WaveListNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new CreditsView());
    }
}
