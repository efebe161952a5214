/*
 * Result callback for a PushToken save made for SignupPresenter that only logs. Success goes to
 * info and failure to error with its throwable, under the SignupPresenter tag.
 */
package app.presenter;

import com.obvovo.data.entity.request.PushToken;

import app.callback.ResultCallback;

public class SignupUserCallback implements ResultCallback<PushToken> {
    public final SignupPresenter presenter;

    public SignupUserCallback(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(PushToken token) {
        this.presenter.settings.logInfo("SignupPresenter", "Success overwriting user");
    }

    @Override
    public void onFailure(Throwable error) {
        this.presenter.settings.logError("SignupPresenter", "Error saving user?", error);
    }
}
