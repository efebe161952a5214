package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.request.InstagramInfo;

public class InstagramFetchTask implements Runnable {
    public final SignInServiceHolder owner;
    public final ResultCallback callback;

    public InstagramFetchTask(SignInServiceHolder owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The credentials are looked up with the stored Instagram access token.
        final InstagramInfo credentials = owner.service.getInstagramInfo(
                owner.service.getInstagramAccessToken());
        // An expired or invalid token is cleared
        if (credentials.getErrorType() != null && credentials.getErrorType().equals(
                "OAuthAccessTokenException")) {
            owner.service.setInstagramAccessToken(null);
        }
        // Credentials are always reported as success, even when they carry the token error. In
        // that case the token has already been cleared.
        callback.onSuccess(credentials);
    }
}
