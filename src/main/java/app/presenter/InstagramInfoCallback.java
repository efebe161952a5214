/*
 * Receives the result of the Instagram token exchange started in
 * SignupPresenter.fetchInstagramInfo. A reported error type leads to the login-error runnable.
 * Otherwise it posts InstagramRetryRunnable to the main looper, which starts the info fetch. A
 * failure only logs a warning.
 */
package app.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.obvovo.data.entity.request.InstagramInfo;

import app.callback.ResultCallback;

public class InstagramInfoCallback implements ResultCallback<InstagramInfo> {
    public final SignupPresenter presenter;

    public InstagramInfoCallback(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(InstagramInfo info) {
        // TextUtils.isEmpty treats null as empty, so a null error type counts as success.
        if (!TextUtils.isEmpty(info.getErrorType())) {
            SignupPresenter.postMainLooperSignup(this.presenter);
        } else {
            new Handler(this.presenter.getContext().getMainLooper()).post(new InstagramRetryRunnable(this));
        }
    }

    @Override
    public void onFailure(Throwable error) {
        this.presenter.settings.logWarning("SignupPresenter", "Error getting instagram info", error);
    }
}
