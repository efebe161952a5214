package app.usecase;

import app.callback.ResultCallback;

/**
 * Runs the verification code check on whichever thread executes it. Whatever the repository returns is passed to
 * onSuccess; this task has no onFailure path.
 */
public class SignInTask implements Runnable {

    public final SignInHandler handler;
    public final ResultCallback callback;
    public final String countryCode;
    public final String phoneNumber;
    public final String verificationCode;

    public SignInTask(SignInHandler handler, ResultCallback callback, String countryCode, String phoneNumber, String verificationCode) {
        this.handler = handler;
        this.callback = callback;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
    }

    @Override
    public void run() {
        callback.onSuccess(handler.service.checkVerificationCode(countryCode, phoneNumber, verificationCode));
    }

}
