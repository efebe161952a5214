/*
 * Picks one of two layouts per row and binds it. getItemViewType chooses the contact layout when a
 * row carries a wave, contact chat, inactive user or non-Wave user, and the fixed layout
 * otherwise; onCreateViewHolder inflates it; onBindViewHolder routes to bindContact or
 * bindFixedItem by holder class. Click listeners keep the holder, not a position, and look up the
 * row through getContactForHolder only when tapped, so a row that moved or was unbound is read
 * afresh or ignored. Every call reads the items list held by reference.
 */
package app.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;

import java.util.List;

import app.core.WaveFormatter;
import app.core2.WaveStatusFormatter;
import app.presenter.ContactsPresenterListener;
import app.presenter.WavePresenter;

/**
 * The main wave list: waves, contact chats, contacts without activity, users not on Wave, and
 * the fixed entries (share, invite, spread the word, one-way link). The list is the presenter's
 * own list, so its edits show after a notify call.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type values returned by getItemViewType and tested in onCreateViewHolder;
     * TYPE_FIXED is the fallback for a row with none of the four entities set.
     */
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_FIXED = 1;

    public final List<MainContact> items;
    public final ContactsPresenterListener callbacks;
    public final WaveFormatter dateProvider;
    public final WaveStatusFormatter statusFormatter;
    /**
     * Used to find the other member of a one-to-one wave or chat and to word a wave's status.
     */
    public final long currentUserId;

    public ContactAdapter(List<MainContact> items, ContactsPresenterListener callbacks,
                          WaveFormatter dateProvider, WaveStatusFormatter statusFormatter,
                          long currentUserId) {
        this.items = items;
        this.callbacks = callbacks;
        this.dateProvider = dateProvider;
        this.statusFormatter = statusFormatter;
        this.currentUserId = currentUserId;
    }

    /**
     * Unlike getContactForHolder, this does no range check, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public boolean isWave(int position) {
        return items.get(position).getWave() != null;
    }

    public boolean isContactChat(int position) {
        return items.get(position).getContactChat() != null;
    }

    /**
     * The entry the holder shows now, or null while the holder is not bound to a row.
     */
    @Nullable
    public MainContact getContactForHolder(RecyclerView.ViewHolder holder) {
        // getAdapterPosition is -1 (NO_POSITION) for a holder that is not bound; the upper check
        // covers a list that shrank since binding, e.g. size 3 with position 3 returns null.
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MainContact contact = items.get(position);
        // Any one of the four set is enough; a share entry with all four null gives TYPE_FIXED.
        if (contact.getWave() != null || contact.getContactChat() != null
                || contact.getInactiveUser() != null || contact.getNotWaveUser() != null) {
            return TYPE_CONTACT;
        }
        return TYPE_FIXED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every view type other than TYPE_CONTACT gets the fixed layout.
        if (viewType == TYPE_CONTACT) {
            return new ContactViewHolder(inflater.inflate(R.layout.item_wave_contact, parent, false));
        }
        return new FixedItemViewHolder(inflater.inflate(R.layout.item_wave_share, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MainContact contact = items.get(position);
        // The holder class matches what onCreateViewHolder made for this row's view type, so the
        // cast in each branch holds.
        if (holder instanceof ContactViewHolder) {
            bindContact((ContactViewHolder) holder, contact);
        } else {
            bindFixedItem((FixedItemViewHolder) holder, contact);
        }
    }

    public void bindContact(ContactViewHolder holder, MainContact contact) {
        // Holders are recycled, so each bind hides the menu button and drops its listener; no
        // branch below shows it again.
        holder.menuButton.setVisibility(View.GONE);
        holder.menuButton.setOnClickListener(null);
        // Stays null for a group wave or group chat, so the avatar is set to null and the tag to
        // null.
        User user = null;
        // Branches are tried in order wave, contact chat, inactive user, then non-Wave user, so a
        // row holding both a wave and a chat shows as a wave. The last branch runs only for
        // TYPE_CONTACT rows with the first three null, so the non-Wave user is set there.
        if (contact.getWave() != null) {
            Wave wave = contact.getWave();
            if (wave.isWaveGroup()) {
                holder.name.setText(wave.getTitle());
            } else {
                WaveMember partner = wave.getWavePartner(currentUserId);
                user = partner != null ? partner.getUser() : null;
                // Falls back to the wave title when no partner is found or the partner has no
                // user.
                holder.name.setText(user != null ? user.getSafeNickname() : wave.getTitle());
            }
            holder.status.setText(statusFormatter.getStatusText(wave, currentUserId));
            // The number passed to MenuClickListener differs by row kind: 2 for waves, 0 for
            // chats, 1 for non-Wave users.
            holder.itemView.setOnClickListener(new MenuClickListener(this, holder, 2));
        } else if (contact.getContactChat() != null) {
            ContactChat chat = contact.getContactChat();
            if (chat.isChatGroup()) {
                holder.name.setText(chat.getTitle());
            } else {
                user = chat.getChatPartner(currentUserId);
                holder.name.setText(user != null ? user.getSafeNickname() : chat.getTitle());
            }
            holder.status.setText(R.string.main_status_chat);
            holder.itemView.setOnClickListener(new MenuClickListener(this, holder, 0));
        } else if (contact.getInactiveUser() != null) {
            user = contact.getInactiveUser();
            holder.name.setText(user.getSafeNickname());
            holder.status.setText(R.string.wave_status_title_search_wave_now);
            // Inactive users get WaveRowClickListener instead, which shows the user badge.
            holder.itemView.setOnClickListener(new WaveRowClickListener(this, holder));
        } else {
            user = contact.getNotWaveUser();
            holder.name.setText(user.getSafeNickname());
            holder.status.setText(R.string.wave_status_title_search_invite_to_wave);
            holder.itemView.setOnClickListener(new MenuClickListener(this, holder, 1));
        }
        // The walkthrough finds the demo contact's row by its number.
        holder.itemView.setTag(user != null ? user.getMsisdn() : null);
        holder.avatar.setUser(user);
    }

    public void bindFixedItem(FixedItemViewHolder holder, MainContact contact) {
        int title;
        // Checked as share, invite, then spread; any other fixed row gets the main_wave_anyone
        // title.
        if (contact.isShareItem()) {
            title = R.string.main_item_share;
        } else if (contact.isInviteItem()) {
            title = R.string.main_invite_friends;
        } else if (contact.isSpreadItem()) {
            title = R.string.spread_the_word_title;
        } else {
            title = R.string.main_wave_anyone;
        }
        holder.title.setText(title);
        holder.itemView.setOnClickListener(new WaveRowClickListener(this, holder));
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public final AvatarImageView avatar;
        public final TextView name;
        public final TextView status;
        public final ImageButton menuButton;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.rivImageContact);
            name = itemView.findViewById(R.id.tvContactName);
            status = itemView.findViewById(R.id.tvContactStatus);
            menuButton = itemView.findViewById(R.id.ibtnContactMenu);
        }
    }

    public static class FixedItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;

        public FixedItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvShareTitle);
        }
    }

    /**
     * Opens a contact without activity, or the screen of a fixed entry.
     */
    public static class WaveRowClickListener implements View.OnClickListener {

        public final ContactAdapter adapter;
        public final RecyclerView.ViewHolder holder;

        public WaveRowClickListener(ContactAdapter adapter, RecyclerView.ViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The row is read at tap time, so a holder that is unbound or beyond the list end does
            // nothing.
            MainContact contact = adapter.getContactForHolder(holder);
            if (contact == null) {
                return;
            }
            WavePresenter presenter = adapter.callbacks.presenter;
            // The same adapter position that found the row is passed on to showUserBadge.
            int position = holder.getAdapterPosition();
            // Order decides the action: inactive user first, then share and invite (both
            // showPrompt), then spread, and every other row falls to showContactsError.
            if (contact.getInactiveUser() != null) {
                presenter.model.showUserBadge(contact.getInactiveUser(), position);
            } else if (contact.isShareItem() || contact.isInviteItem()) {
                presenter.model.showPrompt();
            } else if (contact.isSpreadItem()) {
                presenter.model.showChatsEmpty();
            } else {
                presenter.model.showContactsError();
            }
        }
    }
}
