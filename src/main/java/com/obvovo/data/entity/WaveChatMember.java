/*
 * Holds a user together with a long chat value, a pending-message count and three timestamp
 * strings. It offers plain getters and setters, with no validation and no derived state.
 */
package com.obvovo.data.entity;

public class WaveChatMember implements BaseEntity {
    private User user;
    private String updated_at;
    private String imported_created_at;
    private String imported_updated_at;
    /**
     * Not range-checked; the no-argument constructor leaves it at 0.
     */
    private int messages_pending;
    /**
     * This is a primitive, so an unset chat reads as 0 rather than null, unlike the boxed ids in
     * Wave.
     */
    private long chat;

    public WaveChatMember(){
        super();
    }

    /**
     * Sets every field at once, while the no-argument constructor leaves the user and all
     * timestamps null.
     */
    public WaveChatMember(User user, String updated_at, String imported_created_at, String imported_updated_at, int messages_pending, long chat) {
        super();
        this.user = user;
        this.updated_at = updated_at;
        this.imported_created_at = imported_created_at;
        this.imported_updated_at = imported_updated_at;
        this.messages_pending = messages_pending;
        this.chat = chat;
    }

    public long getChat() {

        return chat;
    }

    public String getImportedCreatedAt() {

        return imported_created_at;
    }

    public String getImportedUpdatedAt() {

        return imported_updated_at;
    }

    public int getMessagesPending() {

        return messages_pending;
    }

    public String getUpdatedAt() {

        return updated_at;
    }

    public User getUser() {

        return user;
    }

    public void setChat(long chat) {
        this.chat = chat;
    }

    public void setImportedCreatedAt(String imported_created_at) {
        this.imported_created_at = imported_created_at;
    }

    public void setImportedUpdatedAt(String imported_updated_at) {
        this.imported_updated_at = imported_updated_at;
    }

    public void setMessagesPending(int messages_pending) {
        this.messages_pending = messages_pending;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
