/*
 * Plain chat record that keeps its id, timestamps, type, body, chat and user as strings, with a
 * getter and setter for each and a multi-line toString.
 */
package com.obvovo.data.entity;

/**
 * Chat entity
 */
public class Chat implements BaseEntity {
    private String id;
    private String created_at;
    private String updated_at;
    private String type;
    private String body;
    private boolean isMe;
    private String chat;
    private String user;

    /**
     * Sets every field except isMe, which stays false until setMe is called.
     */
    public Chat(String id, String created_at, String updated_at, String type, String body, String chat, String user) {
        this.id = id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.type = type;
        this.body = body;
        this.chat = chat;
        this.user = user;
    }

    public String getBody() {
        return body;
    }

    public String getChat() {
        return chat;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser() {
        return user;
    }

    /**
     * Defaults to false for every constructed instance; only setMe changes it.
     */
    public boolean isMe() {
        return isMe;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Prints every string field but leaves isMe out.
        return "Chat{" +
                "\nid=" + id +
                "\ncreated_at=" + created_at +
                "\nupdated_at=" + updated_at +
                "\ntype=" + type +
                "\nbody=" + body +
                "\nchat=" + chat +
                "\nuser=" + user +
                '\n' +
                '}';
    }
}
