/*
 * Registers a device token together with an app version; the constructor fixes the device type,
 * and no argument can change it.
 */
package com.obvovo.datasource.api.request;

public class PushTokenRequest {

    private final String device_type;
    private final String device_token;
    private final String app_version;

    public PushTokenRequest(String device_token, String app_version) {
        device_type = "android";
        this.device_token = device_token;
        this.app_version = app_version;
    }

}
