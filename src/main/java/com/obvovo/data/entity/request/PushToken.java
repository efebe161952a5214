/*
 * Holds a device push token with the app version and a device type. The token and version come
 * through the constructor; device_type stays null until setDevice_type is called. Each field can
 * be replaced by its setter.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

public class PushToken implements BaseEntity {
    private String device_token;
    private String app_version;
    private String device_type;

    public PushToken(String device_token, String app_version) {
        this.device_token = device_token;
        this.app_version = app_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    /**
     * Any unset field prints as "null".
     */
    @Override
    public String toString() {
        return "PushToken{" +
                "\ndevice_token=" + device_token +
                "\napp_version=" + app_version +
                "\ndevice_type=" + device_type +
                "\n" +
                '}';
    }
}
