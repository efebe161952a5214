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
    public void onSuccess(List<ContactSearchHome> contactSearchHomes) {

        // The new lists are filled before the refresh is posted, so the main-thread redraw sees
        // the loaded contacts.
        owner.contacts = new ArrayList<>();
        owner.filteredContacts = new ArrayList<>();
        owner.contacts.addAll(contactSearchHomes);
        owner.filteredContacts.addAll(contactSearchHomes);

        new Handler(Looper.getMainLooper()).post(new SearchRefreshTask(owner));
    }

    /**
     * On failure the current lists are kept as they are.
     */
    @Override
    public void onFailure(Throwable t) {

    }
}
