package app.contacts;

import android.os.Handler;
import android.os.Looper;

import com.obvovo.data.entity.custom.ContactSearchHome;

import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;

public class SearchLoadCallback implements ResultCallback<List<ContactSearchHome>> {

    public final SearchResultsAdapter owner;

    public SearchLoadCallback(SearchResultsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(final List<ContactSearchHome> contactSearchHomes) {

        // The lists are replaced on the main looper right before the redraw, so the list never
        // reads them while they are being filled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                owner.contacts = new ArrayList<>();
                owner.filteredContacts = new ArrayList<>();
                owner.contacts.addAll(contactSearchHomes);
                owner.filteredContacts.addAll(contactSearchHomes);
                new SearchRefreshTask(owner).run();
            }
        });
    }

    /**
     * On failure the current lists are kept as they are.
     */
    @Override
    public void onFailure(Throwable t) {

    }
}
