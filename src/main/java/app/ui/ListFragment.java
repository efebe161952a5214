/*
 * A SearchFragment variant that lists results through a SearchResultsAdapter. It starts collapsed
 * with a back arrow, keeps the keyboard hidden, has an empty title and leaves the action-bar
 * action and search-opened hooks empty.
 */
package app.ui;

import java.util.ArrayList;

import app.contacts.SearchResultsAdapter;
import app.dialog.FilterableAdapter;

public class ListFragment extends SearchFragment {

    @Override
    public void onStart() {
        super.onStart();

        // Set after super.onStart(), so this value is the one in effect once start completes.
        collapsed = true;
        showBackArrow();
    }

    public interface Listener {
    }

    @Override
    public boolean shouldShowKeyboard() {
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onSearchOpened() {

    }

    @Override
    public FilterableAdapter createAdapter() {
        // Each call builds a new adapter over an empty list. Item taps go to EntityClickListener,
        // and a ListFragmentCallback is its listener.
        return new SearchResultsAdapter(
                getContext(),
                new ArrayList<>(),
                new EntityClickListener(this),
                new ListFragmentCallback(this));
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void onActionBarActionClick() {
    }

    @Override
    public void onBackArrowClicked() {
        super.onBackArrowClicked();
        // After the parent's handling, the activity's back press is triggered to leave this
        // screen.
        getActivity().onBackPressed();
    }
}
