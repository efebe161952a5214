/*
 * Handles a verification result for ForgotPasswordPresenter. A failure posts
 * VerifySmsErrorRunnable to the main looper. A returned OwnUser marks the walkthrough and logs in
 * with that user's credentials, chaining to SessionCallback2.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.OwnUser;

import app.callback.ResultCallback;

public class SignInCallback implements ResultCallback {

    public final ForgotPasswordPresenter owner;

    public SignInCallback(ForgotPasswordPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Throwable value) {
        new Handler(owner.getContext().getMainLooper()).post(new VerifySmsErrorRunnable(owner, value));
    }

    @Override
    public void onSuccess(Object result) {
        OwnUser user = (OwnUser) result;
        // This runs before login starts, so the mark is set even if the login later fails.
        owner.sessionAdapter.markWalkthroughAfterLogin();
        owner.loginUseCase.login(user.getUsername(), user.getPassword(), new SessionCallback2(owner));
    }

}
