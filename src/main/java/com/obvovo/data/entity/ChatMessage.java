/*
 * Holds one chat message: its type, text or attachment, chat and sender ids, timestamp, and read
 * and sent flags. The constructors differ in which fields they fill and in the starting sent flag.
 * The linked User is set only through setUser.
 */
package com.obvovo.data.entity;

import androidx.annotation.Nullable;

/**
 * Chat message entity
 */
public class ChatMessage implements BaseEntity {
    /**
     * Known values for messageType; the constructors and setter store any string without checking
     * it against these.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_USER_ADDED = "userAdded";
    public static final String TYPE_USER_REMOVED = "userRemoved";

    private long timestamp;
    @Nullable
    private String messageId;
    private String body;
    private boolean read;
    private boolean sent;
    @Nullable
    private String attachmentResource;
    private String messageType;
    private int attachmentDuration;
    @Nullable
    private String chatId;
    private String sender;

    private User user;

    /**
     * Leaves every field at its default: timestamp 0, strings and user null, and both flags false.
     */
    public ChatMessage() {
    }

    public ChatMessage(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Always marks the message as text and leaves attachment fields unset; read and sent start
     * false.
     */
    public ChatMessage(@Nullable String messageId, long timestamp, String body, @Nullable String chatId, String sender) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.messageType = TYPE_TEXT;
        this.body = body;
        this.chatId = chatId;
        this.sender = sender;
        this.read = false;
        this.sent = false;
    }

    public ChatMessage(@Nullable String messageId, long timestamp, String messageType, String body, @Nullable String chatId, String sender) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.messageType = messageType;
        this.body = body;
        this.chatId = chatId;
        this.sender = sender;
        this.read = false;
        this.sent = false;
    }

    /**
     * Unlike the other constructors with fixed flags, this one starts with sent true while read
     * stays false.
     */
    public ChatMessage(@Nullable String messageId, long timestamp, String body, @Nullable String attachmentResource, String messageType, int attachmentDuration,@Nullable String chatId, String sender) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.attachmentResource = attachmentResource;
        this.messageType = messageType;
        this.attachmentDuration = attachmentDuration;
        this.body = body;
        this.chatId = chatId;
        this.sender = sender;
        this.read = false;
        this.sent = true;
    }

    /**
     * Takes no body, so getBody returns null for messages built here; read and sent start false.
     */
    public ChatMessage(@Nullable String messageId, long timestamp, @Nullable String attachmentResource, String messageType, int attachmentDuration,@Nullable String chatId, String sender) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.attachmentResource = attachmentResource;
        this.messageType = messageType;
        this.attachmentDuration = attachmentDuration;
        this.chatId = chatId;
        this.sender = sender;
        this.read = false;
        this.sent = false;
    }

    /**
     * The only constructor that takes read and sent from the caller.
     */
    public ChatMessage(@Nullable String messageId, long timestamp, String body, @Nullable String attachmentResource, String messageType, int attachmentDuration,@Nullable String chatId, String sender, boolean read, boolean sent) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.attachmentResource = attachmentResource;
        this.messageType = messageType;
        this.attachmentDuration = attachmentDuration;
        this.body = body;
        this.chatId = chatId;
        this.sender = sender;
        this.read = read;
        this.sent = sent;
    }

    public int getAttachmentDuration() {
        return attachmentDuration;
    }

    @Nullable
    public String getAttachmentResource() {
        return attachmentResource;
    }

    public String getBody() {
        return body;
    }

    /**
     * The field is marked nullable, so this may return null even though the getter carries no
     * annotation.
     */
    public String getChatId() {
        return chatId;
    }

    @Nullable
    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public boolean getSent() {
        return sent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public User getUser() {
        return user;
    }

    public boolean isRead() {
        return read;
    }

    public void setAttachmentDuration(int attachmentDuration) {
        this.attachmentDuration = attachmentDuration;
    }

    public void setAttachmentResource(@Nullable String attachmentResource) {
        this.attachmentResource = attachmentResource;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setMessageId(@Nullable String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Prints only id, timestamp, body, chat and sender; type, attachment, flags and user are
        // left out.
        return "ChatMessage{" +
                "\nmessageId=" + messageId +
                "\ntimestamp=" + timestamp +
                "\nbody=" + body +
                "\nchatId=" + chatId +
                "\nsender=" + sender +
                '\n' +
            '}';
    }
}
