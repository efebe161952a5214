/*
 * Holds one chat, with its member list, state, title, timestamps and the ids of its wave and
 * owner, and answers questions about it. Lookups walk the member list: one finds a given user, one
 * finds the other participant, one collects users or drops your own entry. getLastUpdate merges
 * member timestamps with the chat's own. Every member query accepts a null member list and returns
 * null or an empty list. Timestamps are plain strings compared character by character, so they
 * order correctly only if they share one sortable format.
 */
package com.obvovo.data.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat with a non-empty title counts as a group; otherwise it is treated as a one-to-one chat
 * whose partner is found through getChatPartner.
 */
public class ContactChat implements BaseEntity {
    @Nullable
    private Long id;
    @Nullable
    private List<WaveChatMember> wave_chat_members;
    private String state_description, updated_at, imported_created_at, imported_updated_at, title;
    private int state;
    private Long wave_id, owner;

    /**
     * Keeps the member list reference it is given rather than a copy, so later changes to that
     * list by the caller show up in this chat.
     */
    public ContactChat(@Nullable Long id, @Nullable List<WaveChatMember> wave_chat_members,
                       String state_description, String updated_at, String imported_created_at, String imported_updated_at,
                       String title, int state, Long wave_id, Long owner) {
        this.id = id;
        this.wave_chat_members = wave_chat_members;
        this.state_description = state_description;
        this.updated_at = updated_at;
        this.imported_created_at = imported_created_at;
        this.imported_updated_at = imported_updated_at;
        this.title = title;
        this.state = state;
        this.wave_id = wave_id;
        this.owner = owner;
    }

    public ContactChat() {
    }

    /**
     * Leaves wave_chat_members null, so member lookups return null or an empty list until
     * setWaveChatMembers is called.
     */
    public ContactChat(@Nullable Long id, String state_description, String updated_at, String imported_created_at, String imported_updated_at, String title, int state, Long wave_id, Long owner) {
        this.id = id;
        this.state_description = state_description;
        this.updated_at = updated_at;
        this.imported_created_at = imported_created_at;
        this.imported_updated_at = imported_updated_at;
        this.title = title;
        this.state = state;
        this.wave_id = wave_id;
        this.owner = owner;
    }

    @Nullable
    public WaveChatMember getChatMember(long id) {
        if (getWaveChatMembers() != null) {
            for (WaveChatMember member : getWaveChatMembers()) {
                // The null checks come before the comparison because comparing the Long id with
                // the primitive unboxes it, and unboxing null throws; null list entries are
                // skipped too.
                if (member != null && member.getUser() != null && member.getUser().getId() != null && member.getUser().getId() == id)
                    return member;
            }
        }
        return null;
    }

    @Nullable
    public User getChatPartner(Long myId) {
        // Returns the first member whose user id differs from myId, so in a group chat the result
        // is whichever such member comes first in the list.
        if (myId != null && getWaveChatMembers() != null) {
            for (WaveChatMember member : getWaveChatMembers()) {
                if (member.getUser() != null && member.getUser().getId() != null && !member.getUser().getId().equals(myId)) {
                    return member.getUser();
                }
            }
        }
        return null;
    }

    @Nullable
    public Long getId() {
        return id;
    }

    public String getImportedCreatedAt() {
        return imported_created_at;
    }

    public String getImportedUpdatedAt() {
        return imported_updated_at;
    }

    @Nullable
    public String getLastUpdate() {
        // Starts from "" so that any non-empty member timestamp wins the first comparison; member
        // values "b" and "c" leave "c".
        String lastUpdate = "";
        if (wave_chat_members != null && wave_chat_members.size() > 0) {
            for (int i = 0; i < wave_chat_members.size(); i++) {
                // Each member's updated-at value must be non-null here, because compareTo is
                // called on it.
                if (wave_chat_members.get(i).getUpdatedAt().compareTo(lastUpdate) > 0)
                    lastUpdate = wave_chat_members.get(i).getUpdatedAt();
            }
        }
        // With no chat timestamp, an empty result becomes null, so a chat with no members and no
        // timestamp reports null rather than "".
        if (updated_at == null) return lastUpdate.isEmpty() ? null : lastUpdate;
        // Returns the later of the member maximum and the chat's own value: members give "c" and
        // updated_at is "d", so "d" is returned.
        if (lastUpdate.compareTo(updated_at) > 0) return lastUpdate;
        else return updated_at;
    }

    public Long getOwner() {
        return owner;
    }

    public int getState() {
        return state;
    }

    public String getStateDescription() {
        return state_description;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    @NonNull
    public List<User> getWaveChatMemberUsers() {
        // Adds one entry per member, including null when a member has no user, so the list's size
        // matches the member count.
        ArrayList<User> users = new ArrayList<>();
        if (getWaveChatMembers() != null) {
            for (WaveChatMember waveMember : getWaveChatMembers())
                users.add(waveMember.getUser());
        }
        return users;
    }

    @Nullable
    public List<WaveChatMember> getWaveChatMembers() {
        return wave_chat_members;
    }

    public Long getWaveId() {
        return wave_id;
    }

    @NonNull
    public List<WaveChatMember> getWaveMembersWithoutMe(long myId) {
        ArrayList<WaveChatMember> chatMembers = new ArrayList<>();
        if (getWaveChatMembers() != null) {
            for (WaveChatMember chatMember : getWaveChatMembers()) {
                Long id = chatMember.getUser() != null ? chatMember.getUser().getId() : null;
                // Comparing the Long with the primitive myId unboxes it, so this is a numeric
                // comparison; the null check must come first.
                if (id != null && id != myId) chatMembers.add(chatMember);
            }
        }
        return chatMembers;
    }

    public boolean isChatGroup() {
        return title != null && !title.isEmpty();
    }

    public boolean isWendyChat(long myId) {
        // Only a chat without a title qualifies, and then only when the first member who is not
        // myId reports isWendy.
        return !isChatGroup() && getChatPartner(myId).isWendy();
    }

    public long safeId() {
        // Returns -1 for a chat not yet given an id, so callers can compare ids as primitives
        // without a null check.
        return id == null ? -1 : id;
    }

    public void setId(@Nullable Long id) {
        this.id = id;
    }

    public void setImportedCreatedAt(String imported_created_at) {
        this.imported_created_at = imported_created_at;
    }

    public void setImportedUpdatedAt(String imported_updated_at) {
        this.imported_updated_at = imported_updated_at;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateDescription(String state_description) {
        this.state_description = state_description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWaveChatMembers(@Nullable List<WaveChatMember> wave_chat_members) {
        this.wave_chat_members = wave_chat_members;
    }

    public void setWaveId(Long wave_id) {
        this.wave_id = wave_id;
    }

    @Override
    public String toString() {
        // The label printed is "ChatContact", not the class name.
        return "ChatContact{" +
                "id=" + id +
                ", wave_chat_members=" + wave_chat_members +
                ", state_description='" + state_description + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", imported_created_at='" + imported_created_at + '\'' +
                ", imported_updated_at='" + imported_updated_at + '\'' +
                ", title='" + title + '\'' +
                ", state=" + state +
                ", wave_id=" + wave_id +
                ", owner=" + owner +
                '}';
    }


}
