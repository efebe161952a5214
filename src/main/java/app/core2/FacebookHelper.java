/*
 * Drives Facebook sign-in and then fetches the signed-in user's profile through the Graph API,
 * handing the result to the social-info service. loginWithFacebook starts the login flow and
 * registers the caller's callback. requestProfile is meant to run only once a current access token
 * exists, because its response callback reads that token again to build the SocialInfo. The
 * profile callback runs asynchronously and sends the SocialInfo on a new thread, so neither method
 * returns a result to its caller.
 */
package app.core2;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvovo.data.entity.request.SocialInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger2;
import app.logging.LoggerFactory;
import app.usecase.SocialInfoService;
import app.usecase.UpdateSocialInfoTask;

public class FacebookHelper {

    /**
     * Receives the built SocialInfo through UpdateSocialInfoTask once the profile response has
     * been parsed.
     */
    public final SocialInfoService socialRepository;
    public final Logger2 logger;

    public FacebookHelper(SocialInfoService socialRepository, Logger2 logger) {
        this.socialRepository = socialRepository;
        this.logger = logger;
    }

    /**
     * Static, so it can be called without an instance. Any exception from the SDK is logged and
     * swallowed, so logging out never fails for the caller.
     */
    public static void logOut2() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            LoggerFactory.getInstance().error("FacebookHelper", "Ignoring problems logging out", e);
        }
    }

    /**
     * Asks only for the public profile and email read permissions. The outcome reaches handler
     * through callbackManager, which is registered right after the login call.
     */
    public void loginWithFacebook(final Activity activity, final CallbackManager callbackManager, final FacebookCallback<LoginResult> handler) {
        List<String> permissionNeeds = Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
        LoginManager.getInstance().registerCallback(callbackManager, handler);
    }

    public void requestProfile() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // Stays null when the response carries no JSON object; in that case
                        // nothing is built or sent.
                        SocialInfo socialInfo = null;
                        if (object != null) {
                            // Each field defaults to an empty string, so a missing key still
                            // yields a complete SocialInfo.
                            String id = "";
                            String firstName = "";
                            String lastName = "";
                            String sex = "";
                            String tzOffset = "";
                            String age = "";
                            String email = "";
                            try {
                                if (object.has("id")) {
                                    id = object.getString("id");
                                }
                                if (object.has("first_name")) {
                                    firstName = object.getString("first_name");
                                }
                                if (object.has("last_name")) {
                                    lastName = object.getString("last_name");
                                }
                                if (object.has("gender")) {
                                    sex = object.getString("gender");
                                }
                                if (object.has("timezone")) {
                                    tzOffset = object.getString("timezone");
                                }
                                if (object.has("email")) {
                                    email = object.getString("email");
                                }
                                // Age is written as min-max with X for a missing bound. For
                                // example, an age_range of {min: 21} with no max gives 21-X, and
                                // one with neither bound gives X-X.
                                if (object.has("age_range")) {
                                    age = "";
                                    if (object.getJSONObject("age_range").has("min")) {
                                        age = age + object.getJSONObject("age_range").getInt("min");
                                    } else {
                                        age = age + "X";
                                    }
                                    age = age + "-";
                                    if (object.getJSONObject("age_range").has("max")) {
                                        age = age + object.getJSONObject("age_range").getInt("max");
                                    } else {
                                        age = age + "X";
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged. Fields read before it keep their
                                // values, the rest stay empty, and the SocialInfo is still built
                                // and sent.
                                logger.warn("FacebookHelper", "failed", e);
                            }

                            // The name is first and last joined by a space, so a missing part
                            // leaves a leading or trailing space, and a single space remains when
                            // both are absent.
                            socialInfo = new SocialInfo(AccessToken.getCurrentAccessToken().getToken(), id, firstName + " " + lastName, sex, tzOffset, email, age);

                            // The repository update runs on its own thread instead of the
                            // callback's thread.
                            new Thread(new UpdateSocialInfoTask(socialRepository, socialInfo)).start();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // These names must match the keys read in the callback above, or the matching fields stay
        // empty.
        parameters.putString("fields", "id,first_name,last_name,age_range,gender,timezone,email");
        request.setParameters(parameters);
        // Returns immediately; the callback above runs later, when the response arrives.
        request.executeAsync();
    }
}
