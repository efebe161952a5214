/*
 * Redraws the whole search list, then, if the adapter has a listener, asks that listener's
 * fragment to rebuild its alphabet bar. The listener must be a ListFragmentCallback or the cast
 * throws.
 */
package app.contacts;

import app.ui.ListFragment;
import app.ui.ListFragmentCallback;

public class SearchRefreshTask implements Runnable {

    public final SearchResultsAdapter owner;

    public SearchRefreshTask(SearchResultsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.notifyDataSetChanged();

        ListFragment.Listener l = owner.listener;

        if (l != null)
            ((ListFragmentCallback) l).fragment.updateAlphabet();
    }
}
