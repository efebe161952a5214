/*
 * Turns a list of chat messages into RecyclerView rows called bubbles. Consecutive text messages
 * from one sender are merged into one bubble, a day separator is inserted when the day changes,
 * and user-added and user-removed events get rows of their own. getItemViewType maps each bubble's
 * type and owner to one of nine view types, onCreateViewHolder builds the matching layout or an
 * AudioBubble, and onBindViewHolder fills it. A layout listener and a scroll listener share
 * isAtBottom so that the list returns to position 0 when it shrinks while at the bottom.
 */
package com.obvovo.components;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obvovo.R;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.custom.MessageBubble;

import app.alphabet.ViewInflater;
import app.callback.ResultCallback;
import app.chat.UserLocalStore;
import app.core.DisplayHelper;
import app.core.WaveFormatter;
import app.dialog.ImageLoadCallback;
import app.dialog.LinkSpan;
import app.usecase.ChatMigrationHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the link text tapped inside a text bubble; taps are dropped while linkListener is
     * null.
     */
    public interface LinkClickListener {
        void onLinkClick(String link);
    }

    /**
     * Receives the bubble whose image attachment was tapped; attachmentListener is called without
     * a null check, so it must be set before image rows can be tapped.
     */
    public interface MessageClickListener {
        void onMessageClick(MessageBubble messageBubble);
    }

    /**
     * Given to the audio bubbles, so that a bubble that starts playing can stop the one this
     * adapter is playing.
     */
    public static class AudioPlayerListener implements AudioBubble.AudioBubbleListener {
        public final ChatAdapter chatAdapter;

        public AudioPlayerListener(ChatAdapter chatAdapter) {
            this.chatAdapter = chatAdapter;
        }
    }

    /**
     * Monitor held by updateMessage while it searches and changes bubbles.
     */
    public final Object lock = new Object();
    public Context context;
    /**
     * Rows in display order. Index 0 is the newest row, and addMessageBubble only ever inserts at
     * index 0 or merges into it.
     */
    public List<MessageBubble> bubbles;
    /**
     * Source messages. addMessageBubble reads an index and its neighbour at index + 1, which is
     * the message it processed just before.
     */
    public List<ChatMessage> messages;
    public RecyclerView recyclerView;
    /**
     * Compared with each message's sender to decide whether a new bubble belongs to the current
     * user.
     */
    public String myMsisdn;
    public WaveFormatter dateFormatter;
    /**
     * Timestamp of the day currently being grouped. Zero means unset, so the first message
     * processed seeds it and gets no separator in front of it.
     */
    public long lastTimestamp;
    public AudioBubble audioPlayer;
    public MessageClickListener attachmentListener;
    public LinkClickListener linkListener;
    public LinkSpan linkSpan;
    public AudioBubble.AudioBubbleListener audioListener;
    public DisplayHelper screenInfo;
    public ChatMigrationHelper contactsProvider;
    /**
     * Written by the scroll listener and read by the layout listener. It stays false until the
     * first scroll-state change, so shrinking before any scroll does not scroll the list.
     */
    public boolean isAtBottom = false;

    public ChatAdapter(ArrayList<ChatMessage> messages, Context context,
                            RecyclerView recyclerView, String myMsisdn,
                            WaveFormatter dateFormatter, DisplayHelper screenInfo,
                             ChatMigrationHelper contactsProvider) {
        this.messages = messages;
        this.context = context;
        this.recyclerView = recyclerView;
        this.myMsisdn = myMsisdn;
        this.dateFormatter = dateFormatter;
        this.screenInfo = screenInfo;
        this.linkSpan = new LinkSpan();
        this.audioListener = new AudioPlayerListener(this);
        this.contactsProvider = contactsProvider;
        // With stable ids, RecyclerView matches rows across data changes by getItemId.
        setHasStableIds(true);

         // One-shot listener: after the first global layout it scrolls to the newest row, then
         // removes itself so later layouts are not affected.
         this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
             @Override
             public void onGlobalLayout() {
                 ChatAdapter.this.recyclerView.smoothScrollToPosition(0);
                 ChatAdapter.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
             }
         });

        //scroll back to the newest message when the list shrinks while it was scrolled to the bottom
        this.recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    if (isAtBottom) {
                        // The scroll is posted to run 100 ms later instead of running inside the
                        // layout callback.
                        ChatAdapter.this.recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ChatAdapter.this.recyclerView.smoothScrollToPosition(0);
                            }
                        }, 100);
                    }
                }
            }
        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when no more content lies below, which counts as
                // being at the bottom.
                isAtBottom = !recyclerView.canScrollVertically(1);
            }
        });

        bubbles = new ArrayList<>();

        // Walks from the last index to the first, and each call prepends. For messages [m0, m1,
        // m2], m2 is handled first and m0 last, so m0's row ends at index 0, and each message is
        // compared with the one whose bubble is currently at index 0.
        for (int i = this.messages.size() - 1; i >= 0; i--) {
            addMessageBubble(i);
        }
    }

    /**
     * The caller must have already handled the message at newMessagePosition + 1 when it exists.
     * Bubble types used here are 3 day separator, 4 user added, 5 user removed, 1 image and 2
     * audio; text bubbles use the constructor without a type.
     */
    public final void addMessageBubble(int newMessagePosition) {

        if (lastTimestamp == 0) {
            lastTimestamp = messages.get(newMessagePosition).getTimestamp();
        }

        //If last timestamp and this message are not the same day, then add another message bubble to show that.
        if (!dateFormatter.isSameDay(lastTimestamp, messages.get(newMessagePosition).getTimestamp())) {
            lastTimestamp = messages.get(newMessagePosition).getTimestamp();
            // The separator goes in first, so the message's own bubble is prepended in front of it
            // and the separator ends at index 1.
            bubbles.add(0, new MessageBubble(new ChatMessage(lastTimestamp), 3));
        }

        if ("userAdded".equals(messages.get(newMessagePosition).getMessageType())) {
            //user added system message
            bubbles.add(0, new MessageBubble(messages.get(newMessagePosition), 4));
        } else if ("userRemoved".equals(messages.get(newMessagePosition).getMessageType())) {
            //user removed system message
            bubbles.add(0, new MessageBubble(messages.get(newMessagePosition), 5));
        } else if (newMessagePosition != messages.size() - 1 &&
                messages.get(newMessagePosition).getUser() != null &&
                messages.get(newMessagePosition + 1).getUser() != null &&
                messages.get(newMessagePosition).getUser().getMsisdn().equals(messages.get(newMessagePosition + 1).getUser().getMsisdn()) &&
                messages.get(newMessagePosition).getTimestamp() - messages.get(newMessagePosition + 1).getTimestamp() < 600000L &&
                !TextUtils.isEmpty(messages.get(newMessagePosition).getBody()) &&
                (messages.get(newMessagePosition + 1).getMessageType() == null ||
                        messages.get(newMessagePosition + 1).getMessageType().equals("text")) &&
                bubbles.get(0).getBubbleType() != 3) {

            //add message into existing bubble
            bubbles.get(0).addMessage(messages.get(newMessagePosition));

        } else if (!TextUtils.isEmpty(messages.get(newMessagePosition).getBody())) {
            //its a new bubble and text message
            bubbles.add(0, new MessageBubble(messages.get(newMessagePosition),
                    messages.get(newMessagePosition).getSender().equals(myMsisdn)));
        } else if (!TextUtils.isEmpty(messages.get(newMessagePosition).getAttachmentResource()) &&
                !TextUtils.isEmpty(messages.get(newMessagePosition).getMessageType())) {
            if (messages.get(newMessagePosition).getMessageType().equals("image")) {
                //image
                bubbles.add(0, new MessageBubble(messages.get(newMessagePosition),
                        messages.get(newMessagePosition).getSender().equals(myMsisdn), 1));
            } else if (messages.get(newMessagePosition).getMessageType().equals("audio")) {
                //audio
                bubbles.add(0, new MessageBubble(messages.get(newMessagePosition),
                        messages.get(newMessagePosition).getSender().equals(myMsisdn), 2));
            }
        }
    }

    /**
     * Finds the first bubble whose timestamp equals the message's, hands it the updated attachment
     * message and rebinds only that row. If no bubble matches, nothing changes.
     */
    public void updateMessage(ChatMessage message) {
        synchronized (lock) {
            int adapterPosition = -1;
            boolean messageExist = false;
            // The loop condition stops at the first match, so a later bubble with an equal
            // timestamp is never updated.
            for (int i = 0; i < bubbles.size() && !messageExist; i++) {
                if (bubbles.get(i).getTimestamp() == message.getTimestamp()) {
                    messageExist = true;
                    adapterPosition = i;
                }
            }
            if (messageExist) {
                bubbles.get(adapterPosition).updateAttachmentMessage(message);
                notifyItemChanged(adapterPosition);
            }
        }
    }

    /**
     * Adds the text's bounding-box width, half of the font_s dimension and the margin_12 offset.
     * The cast applies before the division, so a font_s of 27.5 px becomes 27 and then 13; with
     * text 80 px wide and a margin of 24 px, the result is 117.
     */
    public final int measureTextWidth(TextView view) {
        Rect boundsRect = new Rect();
        view.getPaint().getTextBounds(view.getText().toString(), 0,
                view.getText().toString().length(), boundsRect);
        int padding = (int) context.getResources().getDimension(R.dimen.font_s) / 2;
        int padding_between_bubbles = context.getResources().getDimensionPixelOffset(R.dimen.margin_12);

        return padding + padding_between_bubbles + boundsRect.width();
    }

    /**
     * Caps a text bubble at the screen width minus chat_max_width_space, truncated to whole
     * pixels.
     */
    public final void setMaxBubbleWidth(TextView view) {
        view.setMaxWidth((int) (screenInfo.screenWidth() -
                context.getResources().getDimension(R.dimen.chat_max_width_space)));
    }

    /**
     * Plain text that is not Spannable is left unchanged. For Spannable text, the one shared
     * linkSpan is set across the whole text.
     */
    public final void applyLinkSpan(TextView view) {
        if (view.getText() instanceof Spannable) {
            Spannable s = (Spannable) view.getText();
            s.setSpan(linkSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public int getItemCount() {
        return bubbles.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the bubble's hashCode.
        return bubbles.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Own bubbles map image 1 to 1, audio 2 to 2 and anything else to 0. Other bubbles map 1
        // to 4, 2 to 5, separator 3 to 6, added 4 to 7, removed 5 to 8, and anything else to 3.
        // For example, an audio bubble from another user becomes view type 5.
        int viewType = 3;

        if (bubbles.get(position).isMyMessage()) {
            switch (bubbles.get(position).getBubbleType()) {
                case 1:
                    viewType = 1;
                    break;
                case 2:
                    viewType = 2;
                    break;
                default:
                    viewType = 0;
                    break;
            }
        } else {
            switch (bubbles.get(position).getBubbleType()) {
                case 1:
                    viewType = 4;
                    break;
                case 2:
                    viewType = 5;
                    break;
                case 3:
                    viewType = 6;
                    break;
                case 4:
                    viewType = 7;
                    break;
                case 5:
                    viewType = 8;
                    break;
                default:
                    viewType = 3;
                    break;
            }
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        AudioBubble audioView;
        // Audio rows are not inflated: an AudioBubble is built in code with 0 for own rows and 1
        // for others, sharing audioListener. Types 7 and 8 share one layout and the holder styles
        // it, and unknown types fall back to the own-text layout.
        switch (viewType) {
            case 0:
                v = ViewInflater.inflate(parent, R.layout.chat_item_me, parent, false);
                viewHolder = new MyMessageViewHolder(v);
                break;
            case 1:
                v = ViewInflater.inflate(parent, R.layout.chat_item_image_me, parent, false);
                viewHolder = new MyMessageViewHolder(v);
                break;
            case 2:
                audioView = new AudioBubble(context, 0, audioListener);
                viewHolder = new MyMessageViewHolder(audioView);
                break;
            case 3:
                v = ViewInflater.inflate(parent, R.layout.chat_item_other, parent, false);
                viewHolder = new OtherMessageViewHolder(v);
                break;
            case 4:
                v = ViewInflater.inflate(parent, R.layout.chat_item_image_other, parent, false);
                viewHolder = new OtherMessageViewHolder(v);
                break;
            case 5:
                audioView = new AudioBubble(context, 1, audioListener);
                viewHolder = new OtherMessageViewHolder(audioView);
                break;
            case 7:
            case 8:
                v = ViewInflater.inflate(parent, R.layout.chat_item_user_added_or_removed, parent, false);
                viewHolder = new UserEventViewHolder(v, viewType);
                break;
            case 6:
                v = ViewInflater.inflate(parent, R.layout.chat_item_day_separator, parent, false);
                viewHolder = new DaySeparatorViewHolder(v);
                break;
            default:
                v = ViewInflater.inflate(parent, R.layout.chat_item_me, parent, false);
                viewHolder = new MyMessageViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
            case 1:
            case 2:
                final MyMessageViewHolder myMsgHolder = (MyMessageViewHolder) holder;
                // The time shown is the date of the bubble's first message.
                myMsgHolder.timeLabel.setText(dateFormatter.formatSpeed(bubbles.get(position).getFirstMessageDate()));
                myMsgHolder.nameLabel.setText(bubbles.get(position).getNickname());
                myMsgHolder.avatarView.setUser(bubbles.get(position).getUser());

                // A sent bubble shows its time, while an unsent one shows the sent icon in the
                // same place.
                if (bubbles.get(position).isSent()) {
                    myMsgHolder.sentIcon.setVisibility(View.GONE);
                    myMsgHolder.timeLabel.setVisibility(View.VISIBLE);
                } else {
                    myMsgHolder.sentIcon.setVisibility(View.VISIBLE);
                    myMsgHolder.timeLabel.setVisibility(View.GONE);
                }


                if (!TextUtils.isEmpty(bubbles.get(position).getBody())) {
                    //message text
                    myMsgHolder.bodyText.setOnClickLinkListener(new TextViewWithLink.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(String link) {
                            // Links are forwarded only while a listener is set.
                            if (linkListener != null) {
                                linkListener.onLinkClick(link);
                            }
                        }
                    });
                    myMsgHolder.bodyText.setText(bubbles.get(position).getBody());
                    // The minimum width is the name width plus the time width, so the bubble
                    // header fits on one line.
                    myMsgHolder.bubbleLayout.setMinimumWidth(measureTextWidth(myMsgHolder.nameLabel) + measureTextWidth(myMsgHolder.timeLabel));
                    setMaxBubbleWidth(myMsgHolder.bodyText);
                    applyLinkSpan(myMsgHolder.bodyText);

                } else if (!TextUtils.isEmpty(bubbles.get(position).getAttachmentResource())) {
                    //message attachment
                    if (bubbles.get(position).isNotUploaded()) {

                        myMsgHolder.loadingView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < myMsgHolder.loadingView.dotAnimators.size(); i++) {
                            myMsgHolder.loadingView.dotAnimators.get(i).start();
                        }

                    } else {
                        if (holder.getItemViewType() == 1) {

                            //image bubble
                            myMsgHolder.attachmentImage.setTag(position);
                            // The click reads the position from the view's tag when it fires.
                            myMsgHolder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MessageBubble bubble = bubbles.get((int) v.getTag());
                                    attachmentListener.onMessageClick(bubble);
                                }
                            });
                            InternetImageView attachmentImage = myMsgHolder.attachmentImage;
                            String attachmentResource = bubbles.get(position).getAttachmentResource();
                            // On success the loading view is hidden; on failure it stays as it is.
                            ResultCallback callback = new ResultCallback() {

                                @Override
                                public void onSuccess(Object o) {
                                    myMsgHolder.loadingView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(Throwable t) {

                                }
                            };
                            if (!TextUtils.isEmpty(attachmentResource)) {
                                // The image is resized to the view's width and height fields and
                                // centre-cropped to fill them; onlyScaleDown keeps images smaller
                                // than that from being enlarged.
                                RequestCreator request = Picasso.get().load(attachmentResource);
                                request.resize(attachmentImage.width, attachmentImage.height);
                                request.centerCrop();
                                request.onlyScaleDown();
                                request.into(attachmentImage, new ImageLoadCallback(attachmentImage, callback));
                            }

                        } else if (holder.getItemViewType() == 2) {
                            //audio bubble
                            myMsgHolder.loadingView.setVisibility(View.GONE);
                            //add duration from bubble
                            ((AudioBubble) myMsgHolder.rootView).setDuration(bubbles.get(position).getAttachmentDuration());
                            //add audio source
                            ((AudioBubble) myMsgHolder.rootView).setAudioUrl(bubbles.get(position).getAttachmentResource());
                        }

                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                // Rows from other users have no sent icon or loading view, and their images load
                // through InternetImageView.loadUrl instead of the Picasso request used for own
                // images.
                final OtherMessageViewHolder otherMsgHolder = (OtherMessageViewHolder) holder;
                otherMsgHolder.timeLabel.setText(dateFormatter.formatSpeed(bubbles.get(position).getFirstMessageDate()));
                otherMsgHolder.nameLabel.setText(bubbles.get(position).getNickname());

                otherMsgHolder.avatarView.setUser(bubbles.get(position).getUser());

                if (!TextUtils.isEmpty(bubbles.get(position).getBody())) {

                    otherMsgHolder.bodyText.setOnClickLinkListener(new TextViewWithLink.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(String link) {
                            if (linkListener != null) {
                                linkListener.onLinkClick(link);
                            }
                        }
                    });
                    otherMsgHolder.bodyText.setText(bubbles.get(position).getBody());
                    otherMsgHolder.bubbleLayout.setMinimumWidth(measureTextWidth(otherMsgHolder.nameLabel) + measureTextWidth(otherMsgHolder.timeLabel));
                    setMaxBubbleWidth(otherMsgHolder.bodyText);
                    applyLinkSpan(otherMsgHolder.bodyText);

                } else if (!TextUtils.isEmpty(bubbles.get(position).getAttachmentResource())) {
                    if (holder.getItemViewType() == 4) {
                        //image attachment
                        otherMsgHolder.attachmentImage.setTag(position);
                        otherMsgHolder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MessageBubble bubble = bubbles.get((int) v.getTag());
                                attachmentListener.onMessageClick(bubble);
                            }
                        });
                        otherMsgHolder.attachmentImage.loadUrl(bubbles.get(position).getAttachmentResource());
                    } else if (holder.getItemViewType() == 5) {
                        //audio bubble
                        //add duration from bubble
                        ((AudioBubble) otherMsgHolder.rootView).setDuration(bubbles.get(position).getAttachmentDuration());

                        //add audio source
                        ((AudioBubble) otherMsgHolder.rootView).setAudioUrl(bubbles.get(position).getAttachmentResource());
                    }

                }
                break;
            case 6:
                DaySeparatorViewHolder daySeparatorViewHolder = (DaySeparatorViewHolder) holder;
                // Separator rows show their own timestamp, which is the lastTimestamp set when the
                // separator was created.
                daySeparatorViewHolder.dayLabel.setText(dateFormatter.formatDuration(bubbles.get(position).getTimestamp()));
                break;
            case 7:
            case 8:
                UserEventViewHolder userEventViewHolder = (UserEventViewHolder) holder;
                String info = bubbles.get(position).getBody();

                // The event body is used as the key for a user lookup. When a user with a nickname
                // is found, the nickname replaces the body, and the result then fills the holder's
                // template through String.format.
                User sender = contactsProvider.getUser(info);
                if (sender != null && sender.getNickname() != null) {
                    //sender found in local store, replace info with nickname
                    info = sender.getNickname();
                }
                info = String.format(userEventViewHolder.messageTemplate, info);
                userEventViewHolder.infoText.setText(info);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Runs for every row that leaves the window and clears any animation on the whole
        // RecyclerView.
        recyclerView.clearAnimation();
    }

    /**
     * One holder type serves own text, image and audio rows. findViewById returns null for any id
     * missing from the given view, and binding touches only the views its view type uses.
     */
    public class MyMessageViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameLabel, timeLabel;
        public AvatarImageView avatarView;
        public TextViewWithLink bodyText;
        public RelativeLayout bubbleLayout;
        public InternetImageView attachmentImage;
        public WaveLoading loadingView;
        public AppCompatImageView sentIcon;

        public MyMessageViewHolder(View view) {
            super(view);
            rootView = view;
            nameLabel = view.findViewById(R.id.tvChatNameMe);
            timeLabel = view.findViewById(R.id.tvChatTimeMe);
            TextView tvAttachmentDuration = view.findViewById(R.id.tvAttachmentDuration);
            avatarView = view.findViewById(R.id.rivChatImageMe);
            bodyText = view.findViewById(R.id.tvChatBodyMe);
            bubbleLayout = view.findViewById(R.id.rlChatMessagesMe);
            attachmentImage = view.findViewById(R.id.iivChatImageMe);
            loadingView = view.findViewById(R.id.wlLoading);
            ImageView ivBtnPlayPause = view.findViewById(R.id.ivBtnPlayPause);
            sentIcon = view.findViewById(R.id.ivChatIsSent);
        }
    }

    //View Holder for other message
    public class OtherMessageViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameLabel, timeLabel;
        public AvatarImageView avatarView;
        public TextViewWithLink bodyText;
        public RelativeLayout bubbleLayout;
        public InternetImageView attachmentImage;

        public OtherMessageViewHolder(View view) {
            super(view);
            rootView = view;
            nameLabel = view.findViewById(R.id.tvChatNameOther);
            timeLabel = view.findViewById(R.id.tvChatTimeOther);
            TextView tvAttachmentDuration = view.findViewById(R.id.tvAttachmentDuration);
            avatarView = view.findViewById(R.id.rivChatImageOther);
            bodyText = view.findViewById(R.id.tvChatBodyOther);
            bubbleLayout = view.findViewById(R.id.rlChatMessagesOther);
            attachmentImage = view.findViewById(R.id.iivChatImageOther);
            ImageView ivBtnPlayPause = view.findViewById(R.id.ivBtnPlayPause);
        }
    }

    /**
     * Holds only the label that shows the formatted day.
     */
    public class DaySeparatorViewHolder extends RecyclerView.ViewHolder {

        public TextView dayLabel;

        public DaySeparatorViewHolder(View view) {
            super(view);
            dayLabel = view.findViewById(R.id.tvDay);
        }
    }

    /**
     * The view type picks the background, text colour and message template. Only 7 and 8 are
     * created here; any other value leaves messageTemplate null.
     */
    public class UserEventViewHolder extends RecyclerView.ViewHolder {

        public TextView infoText;
        public String messageTemplate;

        public UserEventViewHolder(View view, int viewType) {
            super(view);
            infoText = view.findViewById(R.id.tvInfo);

            switch (viewType) {
                case 7:
                    //user added
                    infoText.setBackgroundResource(R.drawable.chat_item_user_added_background);
                    infoText.setTextColor(context.getResources().getColor(R.color.primary_blue_light));
                    this.messageTemplate = context.getString(R.string.chat_user_added_template);
                    break;
                case 8:
                    //user removed
                    infoText.setBackgroundResource(R.drawable.chat_item_user_removed_background);
                    infoText.setTextColor(context.getResources().getColor(R.color.primary_orange_dark));
                    this.messageTemplate = context.getString(R.string.chat_user_removed_template);
                    break;
            }

        }
    }

}
