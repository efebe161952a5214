/*
 * Holds a login session's token, credentials, id, phone number and last location. The constructors
 * cover token-only, username-and-password and full forms. Only the token can change after
 * construction, through setToken.
 */
package com.obvovo.data.entity;

public class Session implements BaseEntity {
    private Long id;
    private String token, username, password, msisdn, nickname;
    private GeoPoint lastLocation;

    public Session() {
    }

    public Session(String token) {
        this.token = token;
    }

    public Session(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Fills everything except nickname; no constructor or setter here assigns it, so getNickname
     * returns null.
     */
    public Session(Long id, String token, String username, String password, String msisdn, GeoPoint lastLocation) {
        this.id = id;
        this.token = token;
        this.username = username;
        this.password = password;
        this.msisdn = msisdn;
        this.lastLocation = lastLocation;
    }

    public Long getId() {
        return id;
    }

    public GeoPoint getLastLocation() {
        return lastLocation;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints only the token; id, credentials, msisdn and location are left out.
        return "Session{" + "\n" +
                "token=" + token + "\n" +
                '}';
    }
}
