/*
 * Wraps one of three source types in an Object field and casts it back on each call. toSession
 * needs a UserSessionRepository source, and the walkthrough methods need a UserSettings source.
 */
package app.usecase;

import app.chat.UserSessionRepository;
import app.core.EntryListener;
import app.core.UserSettings;
import com.obvovo.data.entity.Session;

public class SessionAdapter {

    public Object source;

    public SessionAdapter(UserSettings source) {
        this.source = source;
    }

    public SessionAdapter(UserSessionRepository source) {
        this.source = source;
    }

    public SessionAdapter(EntryListener source) {
        this.source = source;
    }

    /**
     * Each getter is called separately, so the Session is assembled from six calls on the same
     * repository.
     */
    public Session toSession() {
        return new Session(((UserSessionRepository)source).getId(),
                ((UserSessionRepository)source).getAuthorizationHeader(),
                ((UserSessionRepository)source).getOwnUsername(),
                ((UserSessionRepository)source).getPassword(),
                ((UserSessionRepository)source).getOwnMsisdn(),
                ((UserSessionRepository)source).getLocation());
    }

    /**
     * Calling this on an adapter built from another source type throws ClassCastException.
     */
    public void markWalkthroughAfterLogin() {
        ((UserSettings)source).markWalkthroughAfterLogin();
    }

    public boolean isWalkthroughFirstWaveLogin() {
        return ((UserSettings)source).isWalkthroughFirstWaveLogin();
    }

    public boolean isWalkthroughFirstWaveRegister() {
        return ((UserSettings)source).isWalkthroughFirstWaveRegister();
    }
}
