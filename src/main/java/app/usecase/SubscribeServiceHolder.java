/*
 * Pairs the session repository with user settings, so SubscribeNewsletterTask can call the server
 * and then store the email.
 */
package app.usecase;

import app.chat.UserSessionRepository;
import app.core.UserSettings;

public class SubscribeServiceHolder {
    public UserSessionRepository service;
    public UserSettings preferences;

    public SubscribeServiceHolder(UserSessionRepository service, UserSettings preferences) {
        this.service = service;
        this.preferences = preferences;
    }
}
