/*
 * Exchanges an authorization code, together with client id, secret and redirect URI, for an access
 * token through the repository. It then stores or clears the token and hands the whole result to
 * onSuccess. This run method has no onFailure call, so an error reply is still reported through
 * onSuccess and callers must check its error type.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.request.InstagramInfo;

public class InstagramTokenTask implements Runnable {
    public final SignInServiceHolder owner;
    public final String accessCode;
    public final String clientId;
    public final String clientSecret;
    public final String redirectUri;
    public final ResultCallback callback;

    public InstagramTokenTask(SignInServiceHolder owner,
                       String accessCode,
                       String clientId,
                       String clientSecret,
                       String redirectUri, ResultCallback callback) {
        this.owner = owner;
        this.accessCode = accessCode;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.callback = callback;
    }

    @Override
    public void run() {
        final InstagramInfo data = new InstagramInfo(accessCode, clientId, clientSecret, redirectUri);

        final InstagramInfo result = owner.service.requestInstagramAccessToken(data);

        // An expired or invalid token is cleared
        if (result.getErrorType() != null &&
                result.getErrorType().equals("OAuthAccessTokenException")) {
            // An OAuthAccessTokenException result clears the stored token instead of saving a new
            // one.
            owner.service.setInstagramAccessToken(null);
        } else {
            // Any other result, including other error types, stores the result's access token as
            // it is.
            owner.service.setInstagramAccessToken(result.getAccess_token());
        }

        callback.onSuccess(result);
    }
}
