/*
 * Shows LoadingOnBoardingFragment. showSearchLoading moves on to the main screen and finishes this
 * one so Back does not return here. showSearchEmpty starts a contact sync through a repository
 * created by AppComponent and stays on this screen.
 */
package com.obvovo.navigator;

import app.ui.LoadingOnBoardingFragment;

import android.content.Intent;
import android.os.Bundle;

import com.obvovo.R;

import app.di.AppComponent;

import app.navigator.BaseNavigatorActivity;
import app.navigator.SearchNavigator;

public class LoadingOnBoardingNavigatorImpl extends BaseNavigatorActivity implements SearchNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new LoadingOnBoardingFragment());
    }

    @Override
    public void showSearchLoading() {
        Intent intent = new Intent(this, MainNavigatorImpl.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showSearchEmpty() {
        AppComponent.getInstance().createSyncRepository().syncContacts();
    }
}
