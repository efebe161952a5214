/*
 * Sorts the InstagramInfo reply for SignupPresenter: a token error posts
 * InstagramLoginErrorRunnable, any other error or a failure goes to postMainLooperSignup, and a
 * reply without error posts InstagramLoginRunnable on the main looper.
 */
package app.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.obvovo.data.entity.request.InstagramInfo;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;

public class InstagramLoginCallback implements ResultCallback {

    public final SignupPresenter presenter;

    public InstagramLoginCallback(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        InstagramInfo info = (InstagramInfo) result;
        // TextUtils.isEmpty counts null as empty, so a missing error type takes the success path.
        if (!TextUtils.isEmpty(info.getErrorType())) {
            String errorType = info.getErrorType();
            int oauthError = WaveErrors.DEFAULT_CODE;
            // The match is exact and case-sensitive.
            if (errorType.equals("OAuthAccessTokenException")) {
                new Handler(presenter.getContext().getMainLooper()).post(new InstagramLoginErrorRunnable(presenter));
            } else {
                SignupPresenter.postMainLooperSignup(presenter);
            }
        } else {
            new Handler(presenter.getContext().getMainLooper()).post(new InstagramLoginRunnable(this, info));
        }
    }

    @Override
    public void onFailure(Throwable e) {
        SignupPresenter.postMainLooperSignup(presenter);
    }

}
