/*
 * Shows group members in a horizontal, left-to-right list, with an avatar and a name per item,
 * spaced by SpacingItemDecoration. setGroupMembers swaps in a new list and rebinds every item. The
 * member whose msisdn matches the user's own, read once from the session when the adapter is
 * built, is labelled with the map_marker_you string instead of a nickname.
 */
package com.obvovo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.data.entity.User;

import app.dialog.SpacingItemDecoration;

import app.core.AppPreferences;

import app.di.AppComponent;

import app.alphabet.ViewInflater;

import java.util.ArrayList;

public class GroupMembersSlider
        extends RecyclerView {
    public MembersAdapter adapter;

    public GroupMembersSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        this.adapter = new MembersAdapter(context);
        addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.margin_12), (int) getResources().getDimension(R.dimen.margin_32)));
        setAdapter(adapter);
    }

    public void setGroupMembers(ArrayList<User> newMembers) {
        // The list is stored by reference, not copied, so later changes to it appear at the next
        // bind; it must not be null, since getItemCount calls size on it.
        adapter.members = newMembers;
        adapter.notifyDataSetChanged();
    }

    public class MembersAdapter
            extends RecyclerView.Adapter {
        public ArrayList<User> members = new ArrayList<>();
        public Context context;
        public String currentMsisdn;

        public MembersAdapter(Context context) {
            this.context = context;
            // The cast requires the session object to be an AppPreferences; the msisdn stays fixed
            // for the adapter's lifetime.
            currentMsisdn = ((AppPreferences)AppComponent.getInstance2().getUserSession()).getOwnMsisdn();
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderLocal, int position) {
            MemberViewHolder viewHolder = (MemberViewHolder) holderLocal;

            viewHolder.nameText.setText(currentMsisdn.equals(members.get(position).getMsisdn())
                ? context.getString(R.string.map_marker_you)
                : members.get(position).getNickname());
            viewHolder.avatar.setUser(members.get(position));

            View itemView = viewHolder.itemView;

            // The fade-in replays whenever position 0 is bound, including after each
            // setGroupMembers call rebinds it.
            if(position == 0) {
                itemView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(parent, R.layout.recycler_view_group_members_slider_item, parent, false);
            return new MemberViewHolder(view);
        }

        /**
         * Both views come from recycler_view_group_members_slider_item; the avatar view must be an
         * AvatarImageView for the cast.
         */
        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public AvatarImageView avatar;
            public TextView nameText;

            public MemberViewHolder(View view) {
                super(view);

                avatar = (AvatarImageView) view.findViewById(R.id.rivFace);
                nameText = (TextView) view.findViewById(R.id.tvNameGroupSlider);
            }
        }
    }
}
