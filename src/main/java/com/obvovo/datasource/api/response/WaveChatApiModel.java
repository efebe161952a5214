/*
 * Holds only the id of a wave chat, read through getId.
 */
package com.obvovo.datasource.api.response;

public class WaveChatApiModel {

    String id;

    public String getId() {
        return id;
    }
}
