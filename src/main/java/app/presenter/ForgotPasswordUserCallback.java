/*
 * Result callback for a PushToken save made for ForgotPasswordPresenter that only logs. Success is
 * logged as info and failure as an error with its throwable, both under the
 * ForgotPasswordPresenter tag through the presenter's settings.
 */
package app.presenter;

import com.obvovo.data.entity.request.PushToken;

import app.callback.ResultCallback;

public class ForgotPasswordUserCallback implements ResultCallback<PushToken> {
    public final ForgotPasswordPresenter presenter;

    public ForgotPasswordUserCallback(ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(PushToken token) {
        this.presenter.settings.logInfo("ForgotPasswordPresenter", "Success overwriting user");
    }

    @Override
    public void onFailure(Throwable error) {
        this.presenter.settings.logError("ForgotPasswordPresenter", "Error saving user?", error);
    }
}
