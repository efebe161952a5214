/*
 * Shows a searchable list of countries taken from the "countries" argument. On start it sets
 * showCloseIcon and shows the back arrow, and both the click callback and the search callback
 * given to the adapter hold this view.
 */
package app.ui;

import java.util.ArrayList;

import app.contacts.CountryAdapter;
import app.dialog.FilterableAdapter;

public class CountryPickerView extends SearchFragment {

    public interface Listener {
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onActionBarActionClick() {

    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        showCloseIcon = true;
        showBackArrow();
    }

    @Override
    public FilterableAdapter createAdapter() {
        ArrayList countryList = (ArrayList) getArguments().getSerializable("countries");

        return new CountryAdapter(countryList,
                new CountryClickListener(this),
                new CountrySearchCallback(this));
    }
}
