/*
 * Fills the single-view container with a CountryPickerView whose only argument is the launching
 * intent's "countries" extra, passed along unchanged as a Serializable.
 */
package com.obvovo.navigator;

import app.ui.SearchFragment;

import android.os.Bundle;

import app.ui.CountryPickerView;

import com.obvovo.R;

import app.navigator.SingleViewActivity;

public class CountrySearchNavigatorImpl extends SingleViewActivity {

    /**
     * Declared as SearchFragment but holds the CountryPickerView created in loadSingleView.
     */
    public SearchFragment countriesFragment;

    @Override
    public void loadSingleView() {
        countriesFragment = new CountryPickerView();
        Bundle extras = new Bundle();
        extras.putSerializable("countries", getIntent().getSerializableExtra("countries"));
        countriesFragment.setArguments(extras);
        replaceFragment(R.id.fl_container, countriesFragment);
    }
}
