/*
 * Holds a registration status: whether the user is registered, a message, and a password flag.
 * Only registered can change after construction.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

public class RegisterStatus implements BaseEntity {
    private boolean registered;
    /**
     * Has no getter and shows up only in toString.
     */
    private String message;
    private boolean password;

    public RegisterStatus(boolean registered, String message, boolean password) {
        this.registered = registered;
        this.message = message;
        this.password = password;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public String toString() {
        return "RegisterStatus{" +
                "\nregistered=" + registered +
                "\nmessage=" + message +
                "\npassword=" + password +
                "\n" +
                '}';
    }
}
