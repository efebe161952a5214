/*
 * Shows a horizontal, fixed list of nine share targets, each an icon and a label. Items are bound
 * by ShareAdapter to ShareViewHolder rows. Each row gets a SharingOptionClickListener that holds
 * the adapter and the row's position. The adapter's ShareListener is a SharingOptionsContext built
 * from this view and its context. The MessageSender in userSession is fetched from AppComponent
 * when the view is created.
 */
package com.obvovo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;

import app.alphabet.ViewInflater;
import app.core2.MessageSender;
import app.di.AppComponent;
import app.dialog.SpacingItemDecoration;

import java.util.ArrayList;

public class SharingOptions extends RecyclerView {
    public ShareAdapter shareAdapter;
    public MessageSender userSession = AppComponent.getInstance2().createMediaCache();

    public SharingOptions(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Orientation 0 is horizontal, and the false flag keeps the order unreversed.
        setLayoutManager(new LinearLayoutManager(context, 0, false));
        ArrayList<ShareItem> data = new ArrayList<>();
        data.add(new ShareItem(R.drawable.ic_uni_share_sms, context.getString(R.string.unidirectional_share_sms)));
        data.add(new ShareItem(R.drawable.ic_uni_share_messenger, context.getString(R.string.unidirectional_share_messenger)));
        data.add(new ShareItem(R.drawable.ic_uni_share_whatsapp, context.getString(R.string.unidirectional_share_whatsapp)));
        data.add(new ShareItem(R.drawable.ic_twitter, context.getString(R.string.twitter)));
        data.add(new ShareItem(R.drawable.ic_instagram, context.getString(R.string.instagram)));
        data.add(new ShareItem(R.drawable.ic_uni_share_email, context.getString(R.string.unidirectional_share_email)));
        data.add(new ShareItem(R.drawable.ic_linkedin, context.getString(R.string.linkedin)));
        // This label is a literal rather than a string resource, so it is not localised.
        data.add(new ShareItem(R.drawable.ic_snapchat, "Snapchat"));
        data.add(new ShareItem(R.drawable.ic_uni_share_more, context.getString(R.string.unidirectional_share_more)));

        shareAdapter = new ShareAdapter(data, new SharingOptionsContext(this, context));
        // Two spacing values taken from the margin_12 and margin_32 dimensions, converted from
        // float to int pixels.
        addItemDecoration(new SpacingItemDecoration((int)getResources().getDimension(R.dimen.margin_12), (int)getResources().getDimension(R.dimen.margin_32)));
        setAdapter(shareAdapter);
    }

    /**
     * Non-static inner class, so each item keeps a reference to its SharingOptions.
     */
    public class ShareItem {
        public int iconRes;
        public String text;

        public ShareItem( int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }
    }

    /**
     * Has no methods; the adapter only stores the object that implements it.
     */
    public interface ShareListener {

    }

    /**
     * The raw Adapter type is why onBindViewHolder has to cast the holder.
     */
    public class ShareAdapter extends RecyclerView.Adapter {

        public ArrayList<ShareItem> items;
        public ShareListener listener;

        public ShareAdapter(ArrayList<ShareItem> items,  ShareListener listener ) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns ShareViewHolder.
            ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
            shareViewHolder.label.setText(items.get(position).text);
            shareViewHolder.icon.setImageResource(items.get(position).iconRes);
            // A new listener is made on every bind, so it always carries the row's current
            // position.
            shareViewHolder.root.setOnClickListener(new SharingOptionClickListener(this, position));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShareViewHolder(ViewInflater.inflate(parent, R.layout.item_wave_share, parent, false));
        }

        /**
         * Inner class of the adapter, so each holder keeps a reference to the adapter that created
         * it.
         */
        public class ShareViewHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public View root;
            public ImageView icon;

            public ShareViewHolder(View view) {
                super(view);
                root = view;
                icon = view.findViewById(R.id.ivShareIcon);
                label = view.findViewById(R.id.tvShareTitle);
                label = view.findViewById(R.id.tvShareTitle);

            }
        }

    }

}
