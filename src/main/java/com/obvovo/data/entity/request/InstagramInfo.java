/*
 * Plain holder for the Instagram code exchange. The four-argument constructor fills the request
 * fields, and the setters later store the token, user or error read back. No field is checked, so
 * any getter can return null.
 */
package com.obvovo.data.entity.request;

/**
 * Instagram OAuth state: the code exchange parameters sent to the token endpoint, then the
 * access token and user read back, or the error type the API reported.
 */
public class InstagramInfo {
    private String code;
    private String client_id;
    private String client_secret;
    private String redirect_uri;
    private String access_token;
    private String errorType;
    private InstagramUserInfo user;

    /**
     * Leaves every field null, for an instance that is filled only through its setters.
     */
    public InstagramInfo() {
    }

    /**
     * Sets only the four request fields; the access token, error type and user stay null until
     * they are set.
     */
    public InstagramInfo(String code, String clientId, String clientSecret, String redirectUri) {
        this.code = code;
        this.client_id = clientId;
        this.client_secret = clientSecret;
        this.redirect_uri = redirectUri;
    }

    public String getCode() {
        return code;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public InstagramUserInfo getUser() {
        return user;
    }

    public void setUser(InstagramUserInfo user) {
        this.user = user;
    }

    /**
     * The user read back with the token; each field stays null until its setter is called.
     */
    public static class InstagramUserInfo {
        private String id;
        private String profilePicture;
        private String full_name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProfilePicture() {
            return profilePicture;
        }

        public void setProfilePicture(String profilePicture) {
            this.profilePicture = profilePicture;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }
    }
}
