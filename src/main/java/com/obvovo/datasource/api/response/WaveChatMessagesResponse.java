/*
 * Wraps a list of chat messages; getResults returns the list itself, not a copy.
 */
package com.obvovo.datasource.api.response;

import java.util.List;

public class WaveChatMessagesResponse {

    List<WaveChatMessageModel> results;

    public List<WaveChatMessageModel> getResults() {
        return results;
    }
}
