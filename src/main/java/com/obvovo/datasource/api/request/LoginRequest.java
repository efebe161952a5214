/*
 * Pairs a username and a password; the constructor overwrites both empty-string initializers, so
 * null arguments stay null.
 */
package com.obvovo.datasource.api.request;

public class LoginRequest {

    private String username = "";
    private String password = "";

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
