/*
 * Registers the device's own user on a background thread and, on a 200 or 201 reply, copies the
 * account details into local settings before reporting success. register is the public entry
 * point. registerInternal builds an OwnUser from the arguments plus the installation id read from
 * sessionStore, then calls the repository. Settings are written before the callback fires, so a
 * listener reading preferences in onSuccess already sees the new values. Any other reply goes to
 * onFailure with its status code, or with 0 when no response came back.
 */
package app.usecase;

import app.chat.PendingMessage;
import app.chat.UserSessionRepository;
import app.callback.ResultCallback;
import app.core.UserSettings;
import app.logging.Logger2;
import com.obvovo.data.entity.OwnUser;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class AccountRegistrar {
    public UserSessionRepository service;
    public PendingMessage sessionStore;
    public UserSettings preferences;
    public Logger2 analytics;

    public AccountRegistrar(UserSessionRepository service,
                     PendingMessage sessionStore,
                     UserSettings preferences,
                     Logger2 analytics) {
        this.service = service;
        this.sessionStore = sessionStore;
        this.preferences = preferences;
        this.analytics = analytics;
    }

    public void register(String country,
                  String rawPhoneNumber,
                  String password, ResultCallback<OwnUser> callback) {
        // The public entry point always passes false as force.
        registerInternal(country, rawPhoneNumber, password, callback, false);
    }

    /**
     * Returns at once. The network call, every settings write and the callback all run on a new
     * thread, not on the caller's thread.
     */
    public final void registerInternal(String country, String rawPhoneNumber, String password,
                                  ResultCallback<OwnUser> callback, boolean force) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ValueHolder response = service.registerOwnUser(
                new OwnUser(country, rawPhoneNumber, password, sessionStore.getInstallationId(), force));
                // Both 200 and 201 count as success. For example, a 409 reply goes to onFailure
                // carrying code 409.
                if (response != null && (response.getFlags() == 200 || response.getFlags() == 201)) {
                    preferences.setRegistered(true);
                    // Country and raw phone number come from the arguments. The remaining
                    // values are taken from the user the server returned.
                    preferences.setCountry(country);
                    preferences.setRawPhoneNumber(rawPhoneNumber);
                    preferences.setPassword(((OwnUser) response.value).getPassword());
                    preferences.setUsername(((OwnUser) response.value).getUsername());
                    preferences.setOwnMsisdn(((OwnUser) response.value).getMsisdn());
                    // safeId of the returned user becomes the stored own user id and is also
                    // handed to analytics.track.
                    long timestamp = ((OwnUser) response.value).safeId();
                    preferences.setOwnUserId(timestamp);
                    analytics.track(timestamp);
                    preferences.setNickname(((OwnUser) response.value).getNickname());
                    preferences.setPhoto(((OwnUser) response.value).getPhoto());
                    preferences.setAppPasswordSet(true);
                    callback.onSuccess((OwnUser) response.value);
                } else {
                    callback.onFailure(new WaveErrors(response != null ? response.getFlags() : 0));
                }
            }
        }).start();
    }
}
