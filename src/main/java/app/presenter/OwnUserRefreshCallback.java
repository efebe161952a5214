package app.presenter;

import com.obvovo.data.entity.OwnUser;

import app.callback.ResultCallback;

/**
 * Relays an own-user result to PasswordChangePresenter. On success the returned user is dropped
 * and onPasswordSet runs; on failure the error goes to onPasswordError. Both run on the thread
 * that delivers the callback.
 */
public class OwnUserRefreshCallback implements ResultCallback<OwnUser> {

    public final PasswordChangePresenter presenter;

    public OwnUserRefreshCallback(PasswordChangePresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(OwnUser result) {
        PasswordChangePresenter.onPasswordSet(this.presenter);
    }

    @Override public void onFailure(Throwable error) {
        PasswordChangePresenter.onPasswordError(this.presenter, error);
    }
}
