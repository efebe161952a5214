/*
 * Logs the outcome of saving a push token for SigninPresenter: a trace on success and an error
 * with the throwable on failure. No other state changes.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.request.PushToken;

public class PushTokenCallback implements ResultCallback {
    public final SigninPresenter presenter;

    public PushTokenCallback(SigninPresenter signinPresenter) {
        this.presenter = signinPresenter;
    }

    @Override
    public void onSuccess(Object obj) {
        PushToken pushToken = (PushToken) obj;
        presenter.settings.trace("SigninPresenter", "Success overwriting user");
    }

    @Override
    public void onFailure(Throwable th) {
        presenter.settings.error("SigninPresenter", "Error saving user?", th);
    }
}
