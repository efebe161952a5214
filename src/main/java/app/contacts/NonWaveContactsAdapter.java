/*
 * Lists users who are not on Wave, each with an invite button. UserFilter narrows allUsers into
 * filteredUsers, which the rows show. The row and its invite button both end at the same
 * clickListener: the row passes itself, and the button passes its parent LinearLayout. Section
 * headers come from the first letter of each shown nickname.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.User;

import java.util.ArrayList;
import java.util.List;

import app.alphabet.ViewInflater;
import app.dialog.FilterableAdapter;
import app.filter.UserFilter;
import app.sections.SectionHeader;
import app.presenter.MeetingPointPresenter;

/**
 * Shows contacts that are not Wave users, each with an invite button.
 */
public class NonWaveContactsAdapter extends FilterableAdapter {

    /**
     * The complete set that UserFilter searches.
     */
    public ArrayList<User> allUsers = new ArrayList<>();
    /**
     * Shared by the row and the invite button, so the handler must tell them apart by the view it
     * receives.
     */
    public View.OnClickListener clickListener;
    public ArrayList<User> filteredUsers = new ArrayList<>();
    public MeetingPointPresenter.ActionCallback callback;

    /**
     * The context argument is not stored.
     */
    public NonWaveContactsAdapter(
            ArrayList<User> allusers,
            View.OnClickListener clickListener,
            Context context) {
        // Copies, so later changes to the caller's list do not reach the adapter.
        this.allUsers.addAll(allusers);
        this.filteredUsers.addAll(allusers);
        this.clickListener = clickListener;
    }

    @Override
    @Nullable
    public BaseEntity getEntity(int index) {
        return filteredUsers.get(index);
    }

    @NonNull
    @Override
    public List<SectionHeader> getSections() {

        ArrayList<SectionHeader> sectionHeaders = new ArrayList<>();

        ArrayList<String> sectionsText = new ArrayList<>();

        if (filteredUsers != null && !filteredUsers.isEmpty()) {
            for (int i = 0; i < filteredUsers.size(); i++) {

                // Empty nicknames get no header, which keeps substring from throwing. For example,
                // "Dan", "Dee", "Eve" give (0, "D") and (2, "E").
                if (TextUtils.isEmpty(filteredUsers.get(i).getNickname()))
                    continue;

                String nickname = filteredUsers.get(i).getNickname().substring(0, 1);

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
        // Returns an empty name when the nickname is empty; otherwise it takes the first letter of
        // getSafeNickname.
        return !TextUtils.isEmpty(filteredUsers.get(index).getNickname()) ?
                filteredUsers.get(index).getSafeNickname().substring(0, 1) : "";
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new UserFilter(this, allUsers);
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        InviteViewHolder viewHolder = (InviteViewHolder) holder;
        viewHolder.title.setText(filteredUsers.get(position).getNickname());
        // New listener objects on every bind; both delegate to clickListener, which is read when
        // the tap happens.
        viewHolder.inviteButton.setOnClickListener(new InviteClickListener(this));
        // Replaces the listener attached in onCreateViewHolder; both end at the same
        // clickListener.
        viewHolder.itemView.setOnClickListener(new AdapterClickListener(this));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = ViewInflater.inflate(parent, R.layout.search_non_wave_contact, parent, false);
        row.setOnClickListener(clickListener);
        // The second argument is not stored by the holder.
        return new InviteViewHolder(row, null);
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the inherited itemView field.
         */
        public View itemView;
        public TextView title;
        public Button inviteButton;

        public InviteViewHolder(View itemView, InviteClickListener inviteClickListener) {
            super(itemView);
            this.itemView = itemView;
            this.title = itemView.findViewById(R.id.tvTitle);
            this.inviteButton = itemView.findViewById(R.id.btnInvite);
        }
    }
}
