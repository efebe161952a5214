/*
 * Holds one session token that starts as an empty string, so getToken does not return null unless
 * something assigns null.
 */
package com.obvovo.datasource.api.response;

public class SessionApiResponse {

    private String token = "";

    public String getToken() {
        return token;
    }

}
