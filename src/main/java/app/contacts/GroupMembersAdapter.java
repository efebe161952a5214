/*
 * Lists users as rows with a toggle for editing group membership. The adapter keeps three lists:
 * allUsers is the filter source, filteredUsers is what the rows show, and selectedUsers decides
 * which toggles start checked. All three are filled from the same constructor list. A toggle
 * change, whether from the toggle itself or from a row tap through ToggleClickListener, runs
 * GroupMemberCheckListener, which updates the editor fragment and the slider.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import app.ui.EditGroupMembersFragment;

/**
 * Shows a selectable list of users for editing group members.
 *
 * @see GroupEditorFragment
 */
public class GroupMembersAdapter extends FilterableAdapter {

    /**
     * The complete set that UserFilter searches.
     */
    public ArrayList<User> allUsers = new ArrayList<>();
    /**
     * The rows on screen; positions passed to getEntity and the check listener index into this
     * list.
     */
    public ArrayList<User> filteredUsers = new ArrayList<>();
    /**
     * Membership check for the initial toggle state of each row.
     */
    public ArrayList<User> selectedUsers = new ArrayList<>();
    public Context context;
    public EditGroupMembersFragment.MembersCallback groupCallback;
    public MeetingPointPresenter.ActionCallback selectionCallback;

    public GroupMembersAdapter(
            ArrayList<User> selectedUsers,
            EditGroupMembersFragment.MembersCallback groupCallback,
            Context context) {

        // All three lists start with the same users, so every row is checked when the adapter is
        // first shown.
        this.allUsers.addAll(selectedUsers);
        this.filteredUsers.addAll(selectedUsers);
        this.selectedUsers.addAll(selectedUsers);

        this.groupCallback = groupCallback;
        this.context = context;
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

        // Users with an empty nickname are skipped below, which avoids substring throwing. For
        // example, "Ann", "Al", "Bob" give headers (0, "A") and (2, "B").
        if (filteredUsers != null && !filteredUsers.isEmpty()) {
            for (int i = 0; i < filteredUsers.size(); i++) {
                if (TextUtils.isEmpty(filteredUsers.get(i).getNickname()))
                    continue;

                String nickname = filteredUsers.get(i).getNickname().substring(0, 1);

                if (sectionsText.contains(nickname))
                    continue;

                sectionsText.add(nickname);
                sectionHeaders.add(new SectionHeader(i, nickname, false));
            }
        }

        return sectionHeaders;
    }

    @NonNull
    @Override
    public String getSectionName(int index) {
        // Uses getSafeNickname, not the nickname checked in getSections; substring throws if it
        // returns an empty string.
        return filteredUsers.get(index).getSafeNickname().substring(0, 1);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Filters from allUsers each time, so a new query does not build on the previous result.
        return new UserFilter(this, allUsers);
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder viewHolder = (MemberViewHolder) holder;

        viewHolder.title.setText(filteredUsers.get(position).getNickname());

        // The old listener is removed before setChecked. Otherwise setting the state on a recycled
        // row would fire the previous row's listener and wrongly change the member count and
        // slider.
        viewHolder.checkBox.setOnCheckedChangeListener(null);

        if (selectedUsers.contains(filteredUsers.get(position))) {
            viewHolder.subtitle.setText(context.getString(R.string.added_to_group));
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.subtitle.setText(context.getString(R.string.btn_wave_now));
            viewHolder.checkBox.setChecked(false);
        }

        // A new listener is attached after the state is set, with this row's holder and position.
        viewHolder.checkBox.setOnCheckedChangeListener(
                new GroupMemberCheckListener(
                        this,
                        viewHolder,
                        position));

        // A row tap flips the toggle, and that flip runs the check listener set above.
        viewHolder.itemView.setOnClickListener(new ToggleClickListener(this));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = ViewInflater.inflate(parent, R.layout.search_contact, parent, false);

        // The second argument is not stored by the holder.
        return new MemberViewHolder(row, null);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView field.
         */
        public View itemView;
        public TextView title;
        public TextView subtitle;
        public ToggleButton checkBox;

        public MemberViewHolder(View itemView, GroupMemberCheckListener checkListener) {
            super(itemView);

            this.itemView = itemView;
            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
            checkBox = itemView.findViewById(R.id.tbSelect);
        }
    }
}
