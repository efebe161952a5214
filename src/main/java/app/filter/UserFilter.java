/*
 * Each constructor copies the adapter's filteredUsers list and a callback into this filter.
 * performFiltering builds the matches on a worker thread, and publishResults then rewrites that
 * same list in place on the main thread. The static matches test is shared with
 * ContactSearchFilter.
 */
package app.filter;

import android.widget.Filter;

import com.obvovo.data.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.contacts.GroupMembersAdapter;
import app.contacts.NonWaveContactsAdapter;
import app.dialog.FilterableAdapter;
import app.presenter.MeetingPointPresenter;

/**
 * Keeps the users whose name or number contains the typed text (ignoring case); an empty text
 * keeps them all. The result replaces the adapter's filtered list, and the adapter's callback is
 * told so its alphabet follows.
 */
public class UserFilter extends Filter {

    /**
     * Typed as FilterableAdapter so either adapter kind fits; only notifyDataSetChanged is called
     * on it.
     */
    public final FilterableAdapter adapter;
    public final List<User> users;
    /**
     * This is the adapter's own list object, captured once at construction. If the adapter later
     * replaces its filteredUsers, this filter keeps writing to the old list.
     */
    public final List<User> filteredUsers;
    public final MeetingPointPresenter.ActionCallback callback;

    public UserFilter(NonWaveContactsAdapter adapter, List<User> users) {
        this.adapter = adapter;
        this.users = users;
        this.filteredUsers = adapter.filteredUsers;
        this.callback = adapter.callback;
    }

    public UserFilter(GroupMembersAdapter adapter, List<User> users) {
        this.adapter = adapter;
        this.users = users;
        this.filteredUsers = adapter.filteredUsers;
        // Group member adapters report through their selection callback rather than a general one.
        // It may be null, which publishResults checks.
        this.callback = adapter.selectionCallback;
    }

    /**
     * The query must already be trimmed and lowercased, because only the nickname is lowercased
     * here and the number is compared as it is. For example, "ann" matches nickname "Annika", and
     * "0612" matches a number containing it.
     */
    public static boolean matches(User user, String query) {
        if (query.isEmpty()) {
            return true;
        }
        String name = user.getNickname();
        String number = user.getMsisdn();
        return (name != null && name.toLowerCase(Locale.ROOT).contains(query))
                || (number != null && number.contains(query));
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<User> found = new ArrayList<>();
        for (User user : users) {
            if (matches(user, query)) {
                found.add(user);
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
        filteredUsers.clear();
        filteredUsers.addAll((List<User>) results.values);
        adapter.notifyDataSetChanged();
        // This runs after the adapter is notified, so the callback sees the new filtered list.
        if (callback != null) {
            callback.onAction();
        }
    }
}
