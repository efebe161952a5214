/*
 * Resets the password tied to a phone number via the session repository held by
 * AccountPasswordService. It reports either the returned OwnUser or a WaveErrors built from the
 * response flag.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.OwnUser;
import com.obvovo.data.entity.request.ChangePassword;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Runnable that resets the password for a phone number (POST /reset_password/<phone>/) and reports the returned user.
 */
public class ChangePasswordWithTokenTask implements Runnable {

    public final AccountPasswordService accountPasswordService;
    public final String password;
    public final String phoneNumber;
    public final ResultCallback callback;

    public ChangePasswordWithTokenTask(AccountPasswordService accountPasswordService, String password, String phoneNumber, ResultCallback callback) {
        this.accountPasswordService = accountPasswordService;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The request has the same single-argument shape as in
        // AccountPasswordService.changePassword, but it is sent with the phone number instead of a
        // token. The app-password setting is left untouched.
        ChangePassword changePassword = new ChangePassword(password);
        ValueHolder valueHolder = accountPasswordService.userSession.resetPasswordForPhone(changePassword, phoneNumber);
        // Only 200 counts as success.
        if (valueHolder.getFlags() == 200) {
            callback.onSuccess((OwnUser) valueHolder.value);
        } else {
            callback.onFailure(new WaveErrors(valueHolder.getFlags()));
        }
    }

}
