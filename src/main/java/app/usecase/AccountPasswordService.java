/*
 * Runs a password creation request on a new background thread and reports the outcome through a
 * ResultCallback. Its public session field is also read directly by the change-password and
 * reset-by-phone tasks in this package.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.UserSessionRepository;
import app.core.UserSettings;
import com.obvovo.data.entity.OwnUser;
import com.obvovo.data.entity.request.ChangePassword;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class AccountPasswordService {
    public UserSessionRepository userSession;
    public UserSettings settings;

    public AccountPasswordService(UserSessionRepository userSession, UserSettings settings) {
        this.userSession = userSession;
        this.settings = settings;
    }

    /**
     * Returns at once, and the callback fires later on the worker thread. Only a 200 flag marks
     * the app password as set, and that happens before onSuccess is called.
     */
    public void changePassword(final String token, final String newPassword, final ResultCallback<OwnUser> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChangePassword changePassword = new ChangePassword(newPassword);
                ValueHolder valueHolder = userSession.createPassword(changePassword, token);
                if (valueHolder.getFlags() == 200) {
                    settings.setAppPasswordSet(true);
                    callback.onSuccess((OwnUser) valueHolder.value);
                } else {
                    callback.onFailure(new WaveErrors(valueHolder.getFlags()));
                }
            }
        }).start();
    }
}
