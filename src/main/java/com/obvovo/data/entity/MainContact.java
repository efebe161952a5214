/*
 * Represents one row of a contact list. A row can carry a wave, a chat, an inactive user or a
 * non-wave user, be a share, invite, spread or unidirectional marker, or carry an ad id; each
 * constructor fills only the fields for its kind. isTheSameMainContact matches rows by identity,
 * haveTheSameLastUpdated checks whether their timestamps match, and replaceWith swaps in a newer
 * payload of the same kind. compareTo puts active waves first and the most recent rows first.
 */
package com.obvovo.data.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MainContact implements BaseEntity, Comparable<MainContact> {
    private ContactChat mContactChat;
    private boolean mShareItem, mInviteItem, mSpreadItem, mUnidirectionalItem;
    private Wave mWave;
    private User mInactiveUser, mNotWaveUser;
    private long mAdId;

    /**
     * Fills the wave, chat, inactive user, non-wave user and the share and unidirectional flags
     * together; invite, spread and ad id keep their defaults.
     */
    public MainContact(Wave wave, ContactChat contactChat, User inactiveUser, boolean unidirectionalItem, boolean shareItem, User notWaveUser) {
        mWave = wave;
        mContactChat = contactChat;
        mInactiveUser = inactiveUser;
        mUnidirectionalItem = unidirectionalItem;
        mShareItem = shareItem;
        mNotWaveUser = notWaveUser;
    }

    public MainContact(ContactChat contactChat) {
        mContactChat = contactChat;
    }

    public MainContact(Wave wave) {
        mWave = wave;
    }

    public MainContact(boolean inviteItem, boolean spreadItem) {
        mInviteItem = inviteItem;
        mSpreadItem = spreadItem;
    }

    /**
     * An ad row sets only its id; every payload stays null and every flag false.
     */
    public MainContact(long adId) {
        mAdId = adId;
    }

    public long getAdId() {
        return mAdId;
    }

    public ContactChat getContactChat() {
        return mContactChat;
    }

    @Nullable
    public User getInactiveUser() {
        return mInactiveUser;
    }

    public User getNotWaveUser() {
        return mNotWaveUser;
    }

    public Wave getWave() {
        return mWave;
    }

    /**
     * Compares waves if both rows have one, otherwise chats. If neither pair can be compared, for
     * example a share row against an invite row, it returns true.
     */
    public boolean haveTheSameLastUpdated(MainContact other) {
        if (other != null && other.getWave() != null && mWave != null) {
            String date = other.getWave().getLastUpdate();
            return date != null && date.equals(mWave.getLastUpdate());
        } else if (other != null && other.getContactChat() != null && mContactChat != null) {
            String date = other.getContactChat().getLastUpdate();
            return date != null && date.equals(mContactChat.getLastUpdate());
        }
        return true;
    }

    public boolean isInviteItem() {
        return mInviteItem;
    }

    public boolean isShareItem() {
        return mShareItem;
    }

    public boolean isSpreadItem() {
        return mSpreadItem;
    }

    /**
     * The checks run in order and the first one whose both sides are present decides, so two wave
     * rows never reach the chat checks. The second check matches a chat row against a wave row by
     * the wave's chat id: a chat with id 7 matches a wave whose chat id is 7. Ids are null-checked
     * before safeId, so -1 never takes part.
     */
    public boolean isTheSameMainContact(@NonNull MainContact other) {
        if (other.getWave() != null && other.getWave().getId() != null && mWave != null && mWave.getId() != null)
            return other.getWave().safeId() == mWave.safeId();
        else if (other.getContactChat() != null && other.getContactChat().getId() != null && mWave != null && mWave.getChatId() != null)
            return other.getContactChat().safeId() == mWave.getChatId();
        else if (other.getContactChat() != null && other.getContactChat().getId() != null && mContactChat != null && mContactChat.getId() != null)
            return other.getContactChat().safeId() == mContactChat.safeId();
        else if (other.getInactiveUser() != null && other.getInactiveUser().getId() != null && mInactiveUser != null && mInactiveUser.getId() != null)
            return other.getInactiveUser().safeId() == mInactiveUser.safeId();
        else if (other.isShareItem() && mShareItem)
            return true;
        else if (other.getNotWaveUser() != null && other.getNotWaveUser().getId() != null && mNotWaveUser != null && mNotWaveUser.getId() != null)
            return other.getNotWaveUser().safeId() == mNotWaveUser.safeId();
        return false;
    }

    public boolean isUnidirectionalItem() {
        return mUnidirectionalItem;
    }

    /**
     * True if any payload reports Wendy: the wave, the chat or the inactive user.
     */
    public boolean isWendy(long myId) {
        return (mWave != null && mWave.isWendyWave(myId))
                || (mContactChat != null && mContactChat.isWendyChat(myId))
                || (mInactiveUser != null && mInactiveUser.isWendy());
    }

    /**
     * Replaces only a payload kind that this row already holds, and only the first matching kind
     * in order: wave, chat, inactive user, non-wave user. Flags and ad id stay unchanged.
     */
    public void replaceWith(MainContact other) {
        if (other.getWave() != null && mWave != null) mWave = other.getWave();
        else if (other.getContactChat() != null && mContactChat != null) mContactChat = other.getContactChat();
        else if (other.getInactiveUser() != null && mInactiveUser != null) mInactiveUser = other.getInactiveUser();
        else if (other.getNotWaveUser() != null && mNotWaveUser != null) mNotWaveUser = other.getNotWaveUser();
    }

    public void setContactChat(ContactChat contactChat) {
        mContactChat = contactChat;
    }

    public void setInactiveUser(User inactiveUser) {
        mInactiveUser = inactiveUser;
    }

    public void setInviteItem(boolean inviteItem) {
        mInviteItem = inviteItem;
    }

    public void setShareItem(boolean shareItem) {
        mShareItem = shareItem;
    }

    public void setSpreadItem(boolean spreadItem) {
        mSpreadItem = spreadItem;
    }

    public void setUnidirectionalItem(boolean unidirectionalItem) {
        mUnidirectionalItem = unidirectionalItem;
    }

    public void setWave(Wave wave) {
        mWave = wave;
    }

    @Override
    public String toString() {
        return "MainContact{\n" +
                "mWave=" + (mWave != null ? mWave.toString() : "null") + "\n" +
                "mChatContact=" + (mContactChat != null ? mContactChat.toString() : "null") + "\n" +
                "mInactiveUser=" + mInactiveUser + "\n" +
                "}";
    }

    @Override
    public int compareTo(MainContact other) {
        // Rows that have neither a wave with an update time nor a chat with an update time, or
        // whose other row is null, keep this default of 1.
        int compare = 1;
        if (mWave != null && mWave.getUpdatedAt() != null && other != null) {
            if (other.getWave() != null && other.getWave().getLastUpdate() != null) {
                // An active wave sorts before an inactive one whatever their times. When both are
                // active or both inactive, the later timestamp sorts first.
                if (other.getWave().getState() == WaveStatus.ACTIVE && mWave.getState() == WaveStatus.ACTIVE)
                    compare = other.getWave().getLastUpdate().compareTo(mWave.getLastUpdate());
                else if (other.getWave().getState() == WaveStatus.ACTIVE) compare = 1;
                else if (mWave.getState() == WaveStatus.ACTIVE) compare = -1;
                else compare = other.getWave().getLastUpdate().compareTo(mWave.getLastUpdate());
            } else if (other.getContactChat() != null && other.getContactChat().getLastUpdate() != null)
                compare = other.getContactChat().getLastUpdate().compareTo(mWave.getLastUpdate());
        } else if (mContactChat != null && mContactChat.getUpdatedAt() != null && other != null) {
            // A chat row compares its merged last update against a chat or a wave in the other
            // row, again with the most recent first.
            if (other.getContactChat() != null && other.getContactChat().getLastUpdate() != null)
                compare = other.getContactChat().getLastUpdate().compareTo(mContactChat.getLastUpdate());
            else if (other.getWave() != null && other.getWave().getLastUpdate() != null)
                compare = other.getWave().getLastUpdate().compareTo(mContactChat.getLastUpdate());
        }
        return compare;
    }
}
