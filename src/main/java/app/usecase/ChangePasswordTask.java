/*
 * Sends a change-password request through the session repository reached via
 * AccountPasswordService and hands the result to the callback. Only a 200 flag counts as success.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.OwnUser;
import com.obvovo.data.entity.request.ChangePassword;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Runnable that submits a change-password request (POST /me/change_password/) built from code and reports the returned user.
 */
public class ChangePasswordTask implements Runnable {
    public final AccountPasswordService accountPasswordService;
    public final String code;
    public final ResultCallback callback;

    public ChangePasswordTask(AccountPasswordService accountPasswordService, String code, ResultCallback callback) {
        this.accountPasswordService = accountPasswordService;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Uses the two-argument ChangePassword constructor with the code and 0, unlike the
        // one-argument form used when creating or resetting a password.
        ChangePassword changePassword = new ChangePassword(code, 0);
        ValueHolder valueHolder = accountPasswordService.userSession.changeOwnPassword(changePassword);
        // Any other flag, including 201, is wrapped in WaveErrors as a failure.
        if (valueHolder.getFlags() == 200) {
            callback.onSuccess((OwnUser) valueHolder.value);
        } else {
            callback.onFailure(new WaveErrors(valueHolder.getFlags()));
        }
    }
}
