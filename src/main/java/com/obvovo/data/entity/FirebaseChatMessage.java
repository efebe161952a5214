package com.obvovo.data.entity;

/**
 * One chat message as stored in the realtime database under chats/<chatId>/messages/<send time>.
 * Every field is public so that the database can write and read it by name.
 */
public class FirebaseChatMessage {

    public String messageId;
    public String body;
    /**
     * The sender's msisdn.
     */
    public String sender;
    /**
     * "text", "image", "audio", "userAdded" or "userRemoved".
     */
    public String type;
    public String attachmentResource;
    public int attachmentDuration;
    public long userId;

    /**
     * The database needs this no-arg constructor to read a message.
     */
    public FirebaseChatMessage() {
    }

    public FirebaseChatMessage(String messageId, String body, String sender, String type,
                               String attachmentResource, int attachmentDuration, long userId) {
        this.messageId = messageId;
        this.body = body;
        this.sender = sender;
        this.type = type;
        this.attachmentResource = attachmentResource;
        this.attachmentDuration = attachmentDuration;
        this.userId = userId;
    }

}
