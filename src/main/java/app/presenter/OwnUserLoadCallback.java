package app.presenter;

import com.obvovo.data.entity.OwnUser;

import app.callback.ResultCallback;

/**
 * Forwards an own-user request's outcome to PasswordChangePresenter's static handlers without
 * posting to any looper. Success ignores the user and calls onPasswordSet; failure passes the
 * error to onPasswordError.
 */
public class OwnUserLoadCallback implements ResultCallback<OwnUser> {

    public final PasswordChangePresenter presenter;

    public OwnUserLoadCallback(PasswordChangePresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(OwnUser result) {
        PasswordChangePresenter.onPasswordSet(this.presenter);
    }

    @Override public void onFailure(Throwable error) {
        PasswordChangePresenter.onPasswordError(this.presenter, error);
    }
}
