/*
 * Contact search screen built on SearchViewImpl. Its adapter starts with an empty list and reports
 * item clicks to the presenter with the entity behind the clicked view. It refreshes the list
 * whenever a contact is added or cancelled. Closing the search also runs the activity's back
 * handling.
 */
package com.obvovo.view;

import android.view.View;

import com.obvovo.view.adapter.ContactSearchAdapter;

import java.util.ArrayList;

public class ContactSearchHomeViewImpl extends SearchViewImpl<ContactSearchAdapter> implements ScreenView {


    public static ContactSearchHomeViewImpl newInstance() {
        return new ContactSearchHomeViewImpl();
    }

    @Override
    public void closeSearch() {
        super.closeSearch();
        // The back press runs after super.closeSearch has finished.
        getActivity().onBackPressed();
    }

    @Override
    public ContactSearchAdapter createAdapter() {
        return new ContactSearchAdapter(getContext(), new ArrayList<>(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onItemSelected(getEntityForView(v));
            }
        },new ContactActionListener(){
            @Override
            public void onContactAdded() {
                refreshList();
            }

            @Override
            public void onContactCancelled() {
                refreshList();
            }
        });
    }

    @Override
    protected void onActionBarAction() {

    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both values are set on every start, before the back button is shown.
        isRightAligned = true;
        showBackButton();
    }

    @Override
    public boolean shouldShowNavigation() {
        return false;
    }

    /**
     * Implemented inline in createAdapter, where both callbacks just call refreshList.
     */
    public interface ContactActionListener{
        void onContactAdded();

        void onContactCancelled();
    }

}
