package app.usecase;

import app.chat.UserLocalStore;
import app.chat.UserSessionRepository;
import app.core.LocationSource;

/**
 * What the location service keeps for its location requests: the local users, the session and
 * the device's location source.
 */
public class GeoRequestContext {
    public final UserLocalStore userStore;
    public final UserSessionRepository session;
    public final LocationSource locationSource;

    public GeoRequestContext(UserLocalStore userStore, UserSessionRepository session, LocationSource locationSource) {
        this.userStore = userStore;
        this.session = session;
        this.locationSource = locationSource;
    }
}
