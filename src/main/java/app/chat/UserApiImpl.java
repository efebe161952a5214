/*
 * Connects the user account features to the server, the local user settings and two external HTTP
 * services. Account, profile, password, location, push-token, newsletter and avatar calls go
 * through typed ApiClient2 clients, one per payload type. Social-login token exchange and phone
 * verification use HttpURLConnection directly, and every external URL passes through
 * ServerUrls.rewrite first. These connections block until the response is read, so callers must
 * stay off the Android main thread. Some write/read pairs share state through preferences:
 * registerPushToken and getPushToken, saveLocation and getLocation, and saveAvatarLocally and
 * getAvatarPath.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.data.entity.Country;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.OwnUser;
import com.obvovo.data.entity.Session;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.request.ChangePassword;
import com.obvovo.data.entity.request.InstagramInfo;
import com.obvovo.data.entity.request.PushToken;
import com.obvovo.data.entity.request.RegisterStatus;
import com.obvovo.data.entity.request.SocialInfo;
import com.obvovo.data.entity.request.SubscribeNewsletter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.core.AppDependencies;
import app.core.UserSettings;
import network.ApiClient2;
import network.JsonMapper;
import network.ValueHolder;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserApiImpl implements UserSessionRepository {

    /**
     * Used only to read the verification API key string resource; saveAvatarLocally uses
     * appComponents.context instead.
     */
    public Context context;
    public ApiClient2<Session> sessionService;
    public ApiClient2<User> userService;
    public ApiClient2<Country> countryService;
    public ApiClient2<PushToken> pushTokenService;
    public ApiClient2<OwnUser> ownUserService;
    public AppDependencies appComponents;
    /**
     * Holds most local account values; the avatar path alone is kept in appComponents.preferences.
     */
    public UserSettings userPrefs;
    public ApiClient2<SubscribeNewsletter> newsletterService;
    public ApiClient2<RegisterStatus> registerStatusService;
    public ApiClient2<SocialInfo> socialInfoService;

    /**
     * Stores each collaborator as given, with no null checks, so a missing client only fails when
     * a method that uses it is called.
     */
    public UserApiImpl(Context context,
                ApiClient2<Session> sessionService,
                ApiClient2<User> userService,
                ApiClient2<Country> countryService,
                ApiClient2<PushToken> pushTokenService,
                ApiClient2<OwnUser> ownUserService,
                AppDependencies appComponents,
                UserSettings userPrefs,
                ApiClient2<SubscribeNewsletter> newsletterService,
                ApiClient2<RegisterStatus> registerStatusService,
                ApiClient2<SocialInfo> socialInfoService
    ) {
        this.context = context;
        this.sessionService = sessionService;
        this.userService = userService;
        this.countryService = countryService;
        this.pushTokenService = pushTokenService;
        this.ownUserService = ownUserService;
        this.appComponents = appComponents;
        this.userPrefs = userPrefs;
        this.newsletterService = newsletterService;
        this.registerStatusService = registerStatusService;
        this.socialInfoService = socialInfoService;
    }


    @Override
    public ValueHolder registerOwnUser(OwnUser ownUser) {
        return ownUserService.postToRawUrl("/register_v2/", ownUser);
    }

    @Override
    public String getPassword() {
        return userPrefs.getPassword();
    }

    @Override
    public ValueHolder createPassword(ChangePassword changePasswordRequest, String phoneNumber) {
        // Writes the token into the caller's request object, so the passed ChangePassword is
        // modified before it is sent.
        changePasswordRequest.setInternal_api_token("YOUR_INTERNAL_API_TOKEN");
        // The phone number goes into the path as given, e.g. "5551234" gives
        // "/create_password/5551234/".
        return this.ownUserService.postEntityToRawUrl("/create_password/" + phoneNumber + "/", changePasswordRequest, new JsonMapper<>(ChangePassword.class));
    }

    @Override
    public ValueHolder updateLocation(GeoPoint geoPoint) {
        // Locale.US keeps a dot as decimal separator, so latitude 52.5, longitude 13.4 and radius
        // 100 give {"lat_lng":{"latitude":52.500000,"longitude":13.400000},"radius":100.000000}.
        String geoData = String.format(Locale.US, "{\"lat_lng\":{\"latitude\":%f,\"longitude\":%f},\"radius\":%f}", geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getRadius());
        // URL-safe Base64 without padding or wrapping keeps '+', '/', '=' and newlines out of the
        // header value.
        geoData = Base64.encodeToString(geoData.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Pair[] headers = {new Pair<>("X-GEO", geoData)};
        Request.Builder builder = ownUserService.newRequest("/update-location/");
        // Each pair is a header name and its value
        for (Pair header : headers) {
            // Pair is used raw here, so both parts need casting back to String.
            builder.addHeader((String) header.first, (String) header.second);
        }
        return ownUserService.executeWithRetry(builder.build());
    }

    @Override
    public boolean saveAvatarLocally(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode; the compress call then throws,
        // the catch logs it and the method returns false.
        Bitmap rawImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        FileOutputStream fos = null;

        // The fixed file name means each save overwrites the previous avatar.
        File file = new File(appComponents.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.png");
        try {
            fos = new FileOutputStream(file);
            rawImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The path is stored only after compress has run, so getAvatarPath never points at a
            // file whose write threw.
            appComponents.preferences.setAvatarPath(file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            appComponents.analytics.warn("AvatarHelper", "Error saving avatar at " + file , e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                appComponents.analytics.warn("AvatarHelper", "Failed closing " + file , e);
            }
        }
        return false;
    }


    @Override
    public ValueHolder changeOwnPassword(ChangePassword changePasswordRequest) {
        return this.ownUserService.postEntity("/me/change_password/", changePasswordRequest, new JsonMapper<>(ChangePassword.class));
    }

    @Override
    public ValueHolder createSocialInfo(SocialInfo socialInfo) {
        return socialInfoService.post("/me/social_info/", socialInfo);
    }

    @Override
    public ValueHolder getSocialInfo() {
        return socialInfoService.executeWithRetry(socialInfoService.newRequest("/me/social_info/").build());
    }

    @Override
    public InstagramInfo requestInstagramAccessToken(InstagramInfo info) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(network.ServerUrls.rewrite(" https://api.instagram.com/oauth/access_token"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(
                    conn.getOutputStream());
            // Form-encoded body; only redirect_uri and code are URL-encoded as UTF-8.
            writer.write(
                    "client_id=" + info.getClient_id()
                            + "&client_secret=" + info.getClient_secret()
                            + "&grant_type=authorization_code"
                            + "&redirect_uri=" + URLEncoder.encode(info.getRedirect_uri(), "UTF-8")
                            + "&code=" + URLEncoder.encode(info.getCode(), "UTF-8"));
            writer.flush();
            // Closing the writer finishes the request body before the response is read.
            writer.close();

            // HttpURLConnection throws IOException here for an error status, which lands in the
            // catch below.
            String response = readStream(conn.getInputStream());
            JSONObject jsonObject = (JSONObject) new JSONTokener(response)
                    .nextValue();
            // An error in meta takes priority over a token; if neither key is present the info
            // object comes back unchanged.
            if (jsonObject.has("meta") && jsonObject.getJSONObject("meta").has("error_type")) {
                JSONObject meta = jsonObject.getJSONObject("meta");
                String errorType = meta.getString("error_type");
                info.setErrorType(errorType);
            } else if (jsonObject.has("access_token")) {
                String access_token = jsonObject.getString("access_token");
                info.setAccess_token(access_token);
            }
        } catch (IOException | JSONException e) {
            // One fixed error type marks every transport or parse failure.
            info.setErrorType("OAuthAccessTokenException");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Returns the same object it received, with either errorType or access_token filled in.
        return info;
    }


    @Override
    public InstagramInfo getInstagramInfo(String accessToken) {
        InstagramInfo info = new InstagramInfo();
        try {
            // Only the base URL is rewritten; the token is appended after rewriting.
            URL url = new URL(
                    network.ServerUrls.rewrite("https://api.instagram.com/v1/users/self/?access_token=")
                            + accessToken);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            String response = readStream(conn.getInputStream());
            JSONObject jsonObject = (JSONObject) new JSONTokener(response)
                    .nextValue();

            // Same meta error check as the token exchange; a response without "data" leaves info
            // empty.
            if (jsonObject.has("meta") && jsonObject.getJSONObject("meta").has("error_type")) {
                JSONObject meta = jsonObject.getJSONObject("meta");
                String errorType = meta.getString("error_type");
                info.setErrorType(errorType);
            } else if (jsonObject.has("data")) {

                // Read the user full information
                InstagramInfo.InstagramUserInfo user = new InstagramInfo.InstagramUserInfo();

                // Get the user information
                if (jsonObject.getJSONObject("data").has("id")) {
                    String id = jsonObject.getJSONObject("data").getString("id");
                    user.setId(id);
                }
                if (jsonObject.getJSONObject("data").has("profile_picture")) {
                    String profile_picture = jsonObject.getJSONObject("data")
                            .getString("profile_picture");
                    user.setProfilePicture(profile_picture);
                }
                if (jsonObject.getJSONObject("data").has("full_name")) {
                    String full_name = jsonObject.getJSONObject("data")
                            .getString("full_name");
                    user.setFull_name(full_name);
                }

                // Set the user information
                info.setUser(user);
                // The token is stored only when user data was read, so a set token means the
                // lookup succeeded.
                info.setAccess_token(accessToken);
            }
        } catch (IOException | JSONException e) {
            // Uses the same failure marker as requestInstagramAccessToken.
            info.setErrorType("OAuthAccessTokenException");
        }

        return info;
    }

    /**
     * Joins the stream's lines with their terminators dropped, so "a\nb" becomes "ab"; a null
     * stream gives "" and the stream is closed in finally even if reading throws.
     */
    public final String readStream(InputStream is) throws IOException {
        if(is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } finally {
                is.close();
            }
            return sb.toString();
        }else{
            return "";
        }
    }

    @Override
    public ValueHolder logOutOnServer() {
        // Logout sends a POST with a null body.
        return ownUserService.post("/me/logout/", null);
    }

    @Override
    public ValueHolder updateUser(User user) {
        return userService.patch("/me/", user);
    }

    @Override
    public long getId() {
        return userPrefs.getOwnUserId();
    }

    @NonNull
    @Override
    public GeoPoint getLocation() {
        return userPrefs.getLastLocation();
    }

    @Override
    public String getAuthorizationHeader() {
        return userPrefs.getAuthorizationHeader();
    }

    @Override
    public ValueHolder getCountries() {
        return countryService.executeListWithRetry(countryService.newRawRequest("/countries/").build());
    }

    @Override
    public ValueHolder registerPushToken(PushToken pushToken) {
        // The device type is always forced to "android", overriding any value the caller set.
        pushToken.setDevice_type("android");
        // The token is saved locally before the POST, so getPushToken returns it even if server
        // registration fails.
        userPrefs.setPushToken(pushToken.getDevice_token());
        return pushTokenService.post("/installation-device/", pushToken);
    }

    @NonNull
    @Override
    public String getOwnMsisdn() {
        return userPrefs.getOwnMsisdn();
    }

    @Override
    public String getOwnUsername() {
        return userPrefs.getUsername();
    }

    @Override
    public void setInstagramAccessToken(String token) {
        userPrefs.setInstagramAccessToken(token);
    }

    @Override
    public ValueHolder subscribeNewsletter(SubscribeNewsletter subscribeNewsletter) {
        return newsletterService.post("/subscribe_newsletter/", subscribeNewsletter);
    }

    @Override
    public ValueHolder resetPasswordForPhone(ChangePassword changePasswordRequest, String phoneNumber) {
        changePasswordRequest.setInternal_api_token("YOUR_INTERNAL_API_TOKEN");
        return this.ownUserService.postEntityToRawUrl("/reset_password/" + phoneNumber + "/", changePasswordRequest, new JsonMapper<>(ChangePassword.class));
    }

    @Override
    public ValueHolder obtainApiToken(Session session) {
        return sessionService.postToRawUrl("/api-token-auth/", session);
    }

    @Override
    public void saveLocation(GeoPoint location, String lastUpdated) {
        // Both values are written together; getLocation reads the stored location back.
        userPrefs.setLastLocation(location);
        userPrefs.setLastUpdated(lastUpdated);
    }

    @Override
    public ValueHolder uploadAvatar(byte[] bytes) {
        ApiClient2<User> client = this.userService;
        // A fresh random boundary is made for each upload.
        String boundary = UUID.randomUUID().toString();
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), bytes);
        MultipartBody httpRequestBody = new MultipartBody.Builder(boundary)
                .setType(MultipartBody.FORM)
                .addFormDataPart("photo", "photo.jpg", body)
                .build();
        Request.Builder builder2 = client.newRequest("/me/photo/");
        // The multipart body is attached with an explicit POST.
        builder2.method("POST", httpRequestBody);
        return client.executeWithRetry(builder2.build());
    }

    @Override
    public ValueHolder deleteAccount() {
        return userService.delete("/me/");
    }

    @Override
    public Boolean checkVerificationCode(String countryCode, String phoneNumber, String verificationCode) {
        try {
            // All three values go into the query string as given before the URL is rewritten.
            URL url = new URL(network.ServerUrls.rewrite(String.format("https://api.authy.com/protected/json/phones/verification/check?country_code=%s&phone_number=%s&verification_code=%s", countryCode, phoneNumber, verificationCode)));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            // The API key comes from a string resource, read through the stored context.
            conn.setRequestProperty("X-Authy-API-Key", context.getString(R.string.twilio_key));


            JSONObject result = (JSONObject) new JSONTokener(readStream(conn.getInputStream())).nextValue();
            // A missing "success" field throws JSONException and ends in the false below.
            return result.getBoolean("success");

        } catch (IOException | JSONException | NullPointerException ignored) {
        }
        // Any caught failure is reported the same as a rejected code.
        return false;
    }

    @Override
    public ValueHolder getRegisterStatus(String phoneNumber) {
        // Unlike the password paths there is no trailing slash, e.g. "5551234" gives
        // "/check_user/5551234".
        return registerStatusService.executeWithRetry(registerStatusService
                .newRawRequest("/check_user/" + phoneNumber)
                .build());
    }

    @Override
    public String getAvatarPath() {
        return appComponents.preferences.getAvatarPath();
    }

    @NonNull
    @Override
    public String getPushToken() {
        return userPrefs.getPushToken();
    }

    @Nullable
    @Override
    public String requestVerificationCall(String countryCode, String phoneNumber) {
        // Stays null when any step fails, which is how callers detect a failed request.
        String requestId = null;
        try {
            URL url = new URL(network.ServerUrls.rewrite(String.format("https://api.authy.com/protected/json/phones/verification/start?via=call&country_code=%s&phone_number=%s", countryCode, phoneNumber)));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("X-Authy-API-Key", context.getString(R.string.twilio_key));

            JSONObject result = (JSONObject) new JSONTokener(readStream(conn.getInputStream())).nextValue();

            // The "uuid" field of the response identifies the started call.
            requestId = result.getString("uuid");
        } catch (IOException | JSONException e) {
        }
        return requestId;
    }

    @Override
    public String getNickname() {
        return userPrefs.getNickname();
    }

    @Override
    public ValueHolder updateSocialInfo(SocialInfo socialInfo) {
        return socialInfoService.patch("/me/social_info/", socialInfo);
    }

    @Override
    public String getInstagramAccessToken() {
        return userPrefs.getInstagramAccessToken();
    }
}
