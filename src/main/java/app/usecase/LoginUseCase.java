/*
 * Logs in on a background thread by asking the repository for an API token with the given username
 * and password. On a 200 reply the token is stored in settings before onSuccess receives the
 * returned Session, so code reacting to success already finds it saved. Other codes go to
 * onFailure.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.UserSessionRepository;
import app.core.UserSettings;
import com.obvovo.data.entity.Session;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class LoginUseCase {
    public UserSessionRepository service;
    public UserSettings sessionStore;

    public LoginUseCase(UserSessionRepository service, UserSettings sessionStore) {
        this.service = service;
        this.sessionStore = sessionStore;
    }

    public void login(String username, String password, ResultCallback<Session> callback) {
        // Returns immediately, and the callback runs on the new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ValueHolder response = service.obtainApiToken(
                        new Session(username, password));
                if (response != null && response.getFlags() == 200) {
                    sessionStore.setApiToken(((Session) response.value).getToken());
                    callback.onSuccess((Session) response.value);
                } else {
                    callback.onFailure(new WaveErrors(response.getFlags()));
                }
            }
        }).start();
    }
}
