/*
 * Holds one requested duration; the constructor overwrites the zero initializer with its argument.
 */
package com.obvovo.datasource.api.request;

public class ExtendWaveApiRequest {

    private long requested_duration = 0;

    public ExtendWaveApiRequest(long requested_duration) {
        this.requested_duration = requested_duration;
    }

}
