package app.usecase;

import app.callback.ResultCallback;

/**
 * Runs the verification code check on whichever thread executes it. Whatever the repository returns is passed to
 * onSuccess; this task has no onFailure path.
 */
public class SignInTask implements Runnable {

    public final SignInHandler handler;
    public final ResultCallback callback;
    public final String phone;
    public final String password;
    public final String deviceId;

    public SignInTask(SignInHandler handler, ResultCallback callback, String phone, String password, String deviceId) {
        this.handler = handler;
        this.callback = callback;
        this.phone = phone;
        this.password = password;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        callback.onSuccess(handler.service.checkVerificationCode(phone, password, deviceId));
    }

}
