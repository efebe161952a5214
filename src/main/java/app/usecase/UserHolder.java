/*
 * Holds the session repository that CurrentUserTask calls to delete the account.
 */
package app.usecase;

import app.chat.UserSessionRepository;

public class UserHolder {
    public UserSessionRepository userSession;

    public UserHolder(UserSessionRepository userSession) {
        this.userSession = userSession;
    }
}
