/*
 * Holds the session repository that InstagramTokenTask and InstagramFetchTask use to read and
 * store the access token.
 */
package app.usecase;

import app.chat.UserSessionRepository;

public class SignInServiceHolder {
    public UserSessionRepository service;

    public SignInServiceHolder(UserSessionRepository service) {
        this.service = service;
    }
}
