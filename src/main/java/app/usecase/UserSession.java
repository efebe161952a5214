/*
 * Holds the UserSessionRepository and UserSettings that UpdatePhotoTask uses to upload and store
 * an avatar.
 */
package app.usecase;

import app.chat.UserSessionRepository;
import app.core.UserSettings;

public class UserSession {

    public UserSessionRepository session;
    public UserSettings userRepo;

    public UserSession(UserSessionRepository session, UserSettings userRepo) {
            this.session = session;
            this.userRepo = userRepo;
        }
}
