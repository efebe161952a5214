/*
 * Groups one or more chat messages into a single display bubble tagged with one of the TYPE_
 * constants. Every constructor seeds the list with one message, and addMessage appends more. Most
 * getters read only the first message: user, nickname, timestamp, attachment data and upload
 * state. getBody and isSent look at every message. updateMessageSent flips the sent flag on one
 * matching message, and isSent then reflects it.
 */
package com.obvovo.data.entity.custom;

import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.User;

import java.util.ArrayList;
import java.util.List;

public class MessageBubble {
    /**
     * The message at index 0 decides the bubble's user, time and attachment; getTimestamp,
     * getAttachmentDuration, getAttachmentResource and isNotUploaded index it without a size
     * check.
     */
    private List<ChatMessage> mChatMessagesList;
    private boolean mIsMyMessage;
    /**
     * Holds one of the TYPE_ values below; the first constructor always uses TYPE_MESSAGE.
     */
    private int mBubbleType;
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_DAY_SEPARATOR = 3;
    public static final int TYPE_USER_ADDED = 4;
    public static final int TYPE_USER_REMOVED = 5;

    public MessageBubble(ChatMessage message, boolean isMyMessage) {
        mChatMessagesList = new ArrayList<>();
        mChatMessagesList.add(message);
        mIsMyMessage = isMyMessage;
        mBubbleType = TYPE_MESSAGE;

    }

    public MessageBubble(ChatMessage message, boolean isMyMessage, int bubbleType) {
        mChatMessagesList = new ArrayList<>();
        mChatMessagesList.add(message);
        mIsMyMessage = isMyMessage;
        mBubbleType = bubbleType;
    }

    /**
     * Leaves mIsMyMessage at its default false.
     */
    public MessageBubble(ChatMessage message, int bubbleType) {
        mChatMessagesList = new ArrayList<>();
        mChatMessagesList.add(message);
        this.mBubbleType = bubbleType;
    }

    public void addMessage(ChatMessage message) {
        if (mChatMessagesList == null) {
            mChatMessagesList = new ArrayList<>();
        }
        mChatMessagesList.add(message);
    }

    public int getAttachmentDuration() {
        return mChatMessagesList.get(0).getAttachmentDuration();
    }

    public String getAttachmentResource() {
        return mChatMessagesList.get(0).getAttachmentResource();
    }

    /**
     * Joins every body with a blank line between them, so bodies "Hi" and "Bye" give "Hi\n\nBye";
     * an empty list gives "".
     */
    public String getBody() {
        if (mChatMessagesList.size() > 0) {
            String firstBody = mChatMessagesList.get(0).getBody();
            for (int i = 1; i < mChatMessagesList.size(); i++) {
                firstBody = firstBody + "\n\n" + mChatMessagesList.get(i).getBody();
            }
            return firstBody;
        } else {
            return "";
        }
    }

    public int getBubbleType() {
        return mBubbleType;
    }

    /**
     * Returns 0 for a null or empty list instead of throwing.
     */
    public long getFirstMessageDate() {
        if (mChatMessagesList != null && mChatMessagesList.size() > 0) {
            return mChatMessagesList.get(0).getTimestamp();
        } else {
            return 0;
        }
    }

    public String getNickname() {
        return mChatMessagesList.size() > 0 && mChatMessagesList.get(0).getUser() != null ?
                mChatMessagesList.get(0).getUser().getNickname() : "";
    }

    public long getTimestamp() {
        return mChatMessagesList.get(0).getTimestamp();
    }

    public User getUser() {
        return mChatMessagesList.size() > 0 ? mChatMessagesList.get(0).getUser() : null;
    }

    public boolean isMyMessage() {
        return mIsMyMessage;
    }

    /**
     * A first message with no server id yet counts as not uploaded.
     */
    public boolean isNotUploaded() {
        return mChatMessagesList.get(0).getMessageId() == null;
    }

    /**
     * True only when every message is sent; the loop stops at the first unsent one, and an empty
     * list counts as sent.
     */
    public boolean isSent() {
        boolean isSent = true;
        for (int i = 0; i < mChatMessagesList.size() && isSent == true; i++) {
            if (!mChatMessagesList.get(i).getSent()) {
                isSent = false;
            }
        }
        return isSent;
    }

    /**
     * Replaces all grouped messages with the single given one, so the bubble keeps exactly one
     * message afterwards.
     */
    public void updateAttachmentMessage(ChatMessage chatMessage) {
        mChatMessagesList.clear();
        mChatMessagesList.add(chatMessage);
    }

    /**
     * Marks only the first message whose non-null id equals messageId and returns whether one
     * matched; messages without an id are skipped.
     */
    public boolean updateMessageSent(String messageId) {
        boolean messageSentUpdated = false;
        for (int i = 0; i < mChatMessagesList.size() && !messageSentUpdated; i++) {
            if (mChatMessagesList.get(i).getMessageId() != null && mChatMessagesList.get(i).getMessageId().equals(messageId)) {
                messageSentUpdated = true;
                mChatMessagesList.get(i).setSent(true);
            }
        }
        return messageSentUpdated;
    }

}
