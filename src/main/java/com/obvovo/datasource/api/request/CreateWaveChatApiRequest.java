/*
 * Wraps the id of the wave for which a chat is to be created.
 */
package com.obvovo.datasource.api.request;

public class CreateWaveChatApiRequest {

    private String wave_id;

    public CreateWaveChatApiRequest(String wave_id) {
        this.wave_id = wave_id;
    }
}
