/*
 * Holds the UserSessionRepository that social info tasks reach through this owner.
 */
package app.usecase;

import app.chat.UserSessionRepository;

public class SocialInfoService {

    public UserSessionRepository session;

    public SocialInfoService(UserSessionRepository session) {
            this.session = session;
        }

}
