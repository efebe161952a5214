/*
 * Holds the session repository that SignInTask uses to check verification codes.
 */
package app.usecase;

import app.chat.UserSessionRepository;

public class SignInHandler {
    public UserSessionRepository service;


    public SignInHandler(UserSessionRepository service) {
        this.service = service;
    }
}
