/*
 * Shows contact search results with an avatar, the nickname and a status line. The constructor
 * fills contacts and filteredContacts from the given list, then starts a background thread running
 * WaveSuccessTask. On success, SearchLoadCallback replaces both lists on the main thread and
 * SearchRefreshTask redraws the list and refreshes the alphabet bar. ContactSearchFilter narrows
 * contacts into filteredContacts. The status line is the wave status when an entry has a wave;
 * otherwise it is chosen by whether the user's id is positive.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.custom.ContactSearchHome;

import java.util.ArrayList;
import java.util.List;

import app.alphabet.ViewInflater;
import app.core.AppPreferences;
import app.core2.WaveStatusFormatter;
import app.dialog.FilterableAdapter;
import app.di.AppComponent;
import app.filter.ContactSearchFilter;
import app.sections.SectionHeader;
import app.ui.ListFragment;
import app.usecase.ContactRepositoryHolder;
import app.usecase.WaveSuccessTask;

/**
 * Search result adapter that shows contacts matching the search query.
 *
 * @see ContactSearchHome
 */
public class SearchResultsAdapter extends FilterableAdapter {

    /**
     * The full set that ContactSearchFilter searches; the load callback replaces it with a new
     * list instead of changing it in place.
     */
    public ArrayList<ContactSearchHome> contacts;

    public View.OnClickListener clickListener;

    public Context context;

    /**
     * Read once at construction and passed to the status formatter for each wave row.
     */
    public long currentUserId;

    /**
     * Rows display this list; after a load completes it is reset to the full result, which drops
     * any filter applied earlier.
     */
    public ArrayList<ContactSearchHome> filteredContacts;

    /**
     * Read by SearchRefreshTask after each load to refresh the alphabet bar.
     */
    public ListFragment.Listener listener;

    public WaveStatusFormatter contactHelper;

    public ContactRepositoryHolder contactLoader;

    public SearchResultsAdapter(final Context context,
                                final ArrayList<ContactSearchHome> contacts,
                                View.OnClickListener clickListener,
                                ListFragment.Listener listener) {
        this.context = context;

        AppComponent component = AppComponent.getInstance2();

        // The session object must be an AppPreferences, or the cast throws.
        AppPreferences session = (AppPreferences) component.getUserSession();

        currentUserId = session.getOwnUserId();

        this.contacts = new ArrayList<>();
        this.filteredContacts = new ArrayList<>();

        this.contacts.addAll(contacts);

        this.filteredContacts.addAll(contacts);

        this.clickListener = clickListener;

        contactHelper = new WaveStatusFormatter(context, component.getDispatcher(), session);

        AppComponent appComponent = AppComponent.getInstance2();

        contactLoader = new ContactRepositoryHolder(appComponent.createWaveRepository());

        this.listener = listener;

        // The load runs on its own thread from the constructor, so the first draw uses the passed
        // list, and the loaded results replace it later.
        new Thread(new WaveSuccessTask(
                contactLoader,
                new SearchLoadCallback(this)))
                .start();
    }

    @Override
    @Nullable
    public BaseEntity getEntity(int index) {

        // An entry with a wave reports the wave; otherwise it reports its user.
        if (filteredContacts.get(index).getWave() != null)
            return filteredContacts.get(index).getWave();

        return filteredContacts.get(index).getUser();
    }

    @NonNull
    @Override
    public List<SectionHeader> getSections() {

        ArrayList<SectionHeader> sectionHeaders = new ArrayList<>();

        ArrayList<String> sectionsText = new ArrayList<>();

        if (filteredContacts != null && !filteredContacts.isEmpty()) {
            for (int i = 0; i < filteredContacts.size(); i++) {

                // Every entry must have a user, since its nickname is read without a null check;
                // empty nicknames are skipped.
                if (TextUtils.isEmpty(filteredContacts.get(i).getUser().getNickname()))
                    continue;

                // First character as header; for example, "Kim", "Kai", "Lou" give (0, "K") and
                // (2, "L").
                String nickname = filteredContacts.get(i).getUser().getNickname().substring(0, 1);

                if (sectionsText.contains(nickname)) continue;

                sectionsText.add(nickname);

                sectionHeaders.add(new SectionHeader(i, nickname, false));
            }
        }

        return sectionHeaders;
    }

    @NonNull
    @Override
    public String getSectionName(int index) {
        // Reads the displayed (filtered) list and the safe nickname.
        return filteredContacts.get(index).getUser().getSafeNickname().substring(0, 1);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new ContactSearchFilter(this, contacts);
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        SearchViewHolder viewHolder = (SearchViewHolder) holder;

        viewHolder.avatar.setUser(filteredContacts.get(position).getUser());
        viewHolder.title.setText(filteredContacts.get(position).getUser().getNickname());

        // The wave status takes priority over the id-based texts below.
        if (filteredContacts.get(position).getWave() != null)
            viewHolder.subtitle.setText(
                    contactHelper.getStatusText(
                            filteredContacts.get(position).getWave(),
                            currentUserId));
        else {
            // An id above 0 gives the wave-now text; 0 or below gives the invite text.
            if (filteredContacts.get(position).getUser().safeId() > 0)
                viewHolder.subtitle.setText(context.getString(R.string.wave_status_title_search_wave_now));
            else
                viewHolder.subtitle.setText(context.getString(R.string.wave_status_title_search_invite_to_wave));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = ViewInflater.inflate(parent, R.layout.search_item, parent, false);

        row.setOnClickListener(clickListener);

        // The second argument is not stored by the holder.
        return new SearchViewHolder(row, null);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public AvatarImageView avatar;
        public TextView title;
        public TextView subtitle;

        public SearchViewHolder(View itemView, SearchLoadCallback callback) {
            super(itemView);

            avatar = itemView.findViewById(R.id.rivPicture);
            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);

            // search_item is also used by CountryAdapter and PlaceAdapter, which never touch the
            // avatar; only this holder makes it visible.
            avatar.setVisibility(View.VISIBLE);
        }
    }
}
