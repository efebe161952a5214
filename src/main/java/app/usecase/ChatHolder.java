/*
 * Holds the session repository that ChatListTask reads to fetch its list.
 */
package app.usecase;

import app.chat.UserSessionRepository;

public class ChatHolder {
    public UserSessionRepository userSession;

    public ChatHolder(UserSessionRepository userSession) {
        this.userSession = userSession;
    }
}
