/*
 * Puts a ChooseTheWayFragment into the single-view container; apart from onCreate, no methods are
 * defined here.
 */
package com.obvovo.navigator;

import android.os.Bundle;

import app.ui.ChooseTheWayFragment;

import com.obvovo.R;

import app.navigator.BaseNavigatorActivity;
import app.navigator.ChatInfoNavigator;

public class ChooseTheWayNavigatorImpl extends BaseNavigatorActivity implements ChatInfoNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        replaceFragment(R.id.fl_container, new ChooseTheWayFragment());
    }
}
