/*
 * Android's Filter runs performFiltering on a worker thread and publishResults on the main thread.
 * The matching test is borrowed from UserFilter.matches and applied to each contact's user. Each
 * result is then swapped into the adapter as its filtered list.
 */
package app.filter;

import android.widget.Filter;

import com.obvovo.data.entity.custom.ContactSearchHome;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.contacts.SearchResultsAdapter;

/**
 * Keeps the contacts whose name or number contains the typed text (ignoring case); an empty text
 * keeps them all. The result becomes the adapter's filtered list.
 */
public class ContactSearchFilter extends Filter {

    public final SearchResultsAdapter adapter;
    public final List<ContactSearchHome> contacts;

    public ContactSearchFilter(SearchResultsAdapter adapter, List<ContactSearchHome> contacts) {
        this.adapter = adapter;
        this.contacts = contacts;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // A null constraint becomes empty text, which keeps every contact. Trimming and
        // lowercasing here is what matches expects, so "  Ann " becomes "ann" and finds a nickname
        // like "Annika".
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<ContactSearchHome> found = new ArrayList<>();
        for (ContactSearchHome contact : contacts) {
            if (UserFilter.matches(contact.getUser(), query)) {
                found.add(contact);
            }
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter gets a new list object on every publish rather than a refill, so a holder of
        // the old filteredContacts reference keeps the previous result.
        adapter.filteredContacts = (ArrayList<ContactSearchHome>) results.values;
        adapter.notifyDataSetChanged();
    }
}
