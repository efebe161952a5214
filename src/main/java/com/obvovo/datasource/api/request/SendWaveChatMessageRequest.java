/*
 * Builds a chat message from its body alone; the constructor sets the type to a fixed text value.
 */
package com.obvovo.datasource.api.request;

public class SendWaveChatMessageRequest {

    private String chat_id;
    private String body;
    private String type;

    public SendWaveChatMessageRequest(String body) {
        this.body = body;
        this.type = "text";
    }
}
