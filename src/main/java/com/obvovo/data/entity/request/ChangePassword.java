/*
 * Holds a password change request: the new app password, an int reset flag and two token strings.
 * The reset value stays 0 when built with the one-argument constructor. The tokens are set only
 * through setters after construction.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

public class ChangePassword implements BaseEntity {
    private String app_password;
    private int reset;
    private String firebase_user_token;
    private String internal_api_token;

    public ChangePassword(String app_password) {
        this.app_password = app_password;
    }

    public ChangePassword(String app_password, int reset) {
        this.app_password = app_password;
        this.reset = reset;
    }

    public String getApp_password() {
        return app_password;
    }

    public String getFirebase_user_token() {
        return firebase_user_token;
    }

    public String getInternal_api_token() {
        return internal_api_token;
    }

    public int getReset() {
        return reset;
    }

    public void setApp_password(String app_password) {
        this.app_password = app_password;
    }

    public void setFirebase_user_token(String firebase_user_token) {
        this.firebase_user_token = firebase_user_token;
    }

    public void setInternal_api_token(String internal_api_token) {
        this.internal_api_token = internal_api_token;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    /**
     * Prints only the password and reset value; the two token fields are left out.
     */
    @Override
    public String toString() {
        return "ChangePassword{" +
                "\napp_password=" + app_password +
                "\nreset=" + reset +
                "\n" +
                '}';
    }
}
