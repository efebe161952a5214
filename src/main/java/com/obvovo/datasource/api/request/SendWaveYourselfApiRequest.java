/*
 * Builds a request from fixed defaults: the constructor replaces the zero duration with a set
 * value, and title and is_group keep their initializers.
 */
package com.obvovo.datasource.api.request;

public class SendWaveYourselfApiRequest {

    private long requested_duration = 0;
    private String title = "Wave created by Team Wave";
    private boolean is_group = false;

    public SendWaveYourselfApiRequest() {
        requested_duration = 1800000;
    }

}
