/*
 * Bundles a session repository, settings and logger in final fields, so they are set once at
 * construction and cannot be reassigned.
 */
package app.usecase;

import app.chat.UserSessionRepository;
import app.core.UserSettings;
import app.logging.Logger2;

public class UseCaseBundle {
    public final UserSessionRepository userSession;
    public final UserSettings settings;
    public final Logger2 logger;

    public UseCaseBundle(UserSessionRepository userSession, UserSettings settings, Logger2 logger) {
        this.userSession = userSession;
        this.settings = settings;
        this.logger = logger;
    }
}
