/*
 * Keeps a reference to its ListFragment as a ListFragment.Listener and declares no methods of its
 * own.
 */
package app.ui;

public class ListFragmentCallback implements ListFragment.Listener {

    public final ListFragment fragment;

    public ListFragmentCallback(final ListFragment fragment) {
        this.fragment = fragment;
    }


}
