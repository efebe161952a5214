/*
 * Runs one account-deletion call through the session repository held by UserHolder. It runs on
 * whatever thread executes it, and the callback is invoked on that same thread.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.User;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Runnable that deletes the own account (DELETE /me/) and passes the returned User to the callback.
 */
public class CurrentUserTask implements Runnable {
    public final UserHolder holder;
    public final ResultCallback callback;

    public CurrentUserTask(UserHolder holder, ResultCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder valueHolder = holder.userSession.deleteAccount();
        // Only a 200 flag counts as success. The value is cast to User, not to OwnUser as in the
        // password tasks.
        if (valueHolder != null && valueHolder.getFlags() == 200) {
            callback.onSuccess((User) valueHolder.value);
        } else {
            callback.onFailure(new WaveErrors(valueHolder.getFlags()));
        }
    }
}
