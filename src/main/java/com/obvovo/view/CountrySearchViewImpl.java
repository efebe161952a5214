/*
 * Country search screen built on SearchViewImpl, listing the countries passed in its arguments. A
 * click reports the country behind the clicked view to the presenter, and a cancel refreshes the
 * list.
 */
package com.obvovo.view;

import android.view.View;

import com.obvovo.data.entity.Country;
import com.obvovo.view.adapter.CountrySearchAdapter;

import java.util.ArrayList;

public class CountrySearchViewImpl extends SearchViewImpl<CountrySearchAdapter> implements ScreenView {


    @Override
    protected void onActionBarAction() {

    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public CountrySearchAdapter createAdapter() {
        // The "countries" argument must hold an ArrayList of Country. getSerializable returns null
        // when the key is missing.
        ArrayList<Country> collection = (ArrayList<Country>) getArguments().getSerializable("countries");
        return new CountrySearchAdapter(collection, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Country contact = (Country) getEntityForView(v);
                presenter.onItemSelected(contact);
            }
        },new CountrySelectListener(){
            @Override
            public void onCountryCancelled() {
                refreshList();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // showCloseIcon is set on every start, before showBackButton is called.
        showCloseIcon = true;
        showBackButton();
    }

    @Override
    public boolean shouldShowNavigation() {
        return true;
    }


    public interface CountrySelectListener{
        void onCountryCancelled();
    }
}
