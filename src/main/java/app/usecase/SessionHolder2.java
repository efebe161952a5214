/*
 * Holds the session repository that SetCredentialsTask uses to request a verification call.
 */
package app.usecase;

import app.chat.UserSessionRepository;

public class SessionHolder2 {
    public UserSessionRepository userSession;

    public SessionHolder2(UserSessionRepository userSession) {
        this.userSession = userSession;
    }

}
