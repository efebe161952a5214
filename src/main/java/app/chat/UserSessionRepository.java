/*
 * Declares the operations on the signed-in user's account and session. It has getters for own
 * stored data (location, id, avatar path, push token, credentials, names), a setter for the
 * Instagram access token, and requests covering registration, verification, passwords, avatar,
 * social info, location, newsletter, logout and tokens. Most requests return a ValueHolder. The
 * exceptions are checkVerificationCode, saveAvatarLocally, the two Instagram lookups and
 * requestVerificationCall, which return their values directly.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.OwnUser;
import com.obvovo.data.entity.Session;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.request.ChangePassword;
import com.obvovo.data.entity.request.InstagramInfo;
import com.obvovo.data.entity.request.PushToken;
import com.obvovo.data.entity.request.SocialInfo;
import com.obvovo.data.entity.request.SubscribeNewsletter;

import network.ValueHolder;

public interface UserSessionRepository {
    /**
     * getLocation, getPushToken and getPassword are declared non-null, so implementations need a
     * default when nothing is stored. getAvatarPath alone may return null.
     */
    @NonNull GeoPoint getLocation();
    long getId();
    @Nullable String getAvatarPath();
    @NonNull String getPushToken();
    String getOwnUsername();
    String getAuthorizationHeader();
    @NonNull String getPassword();
    String getOwnMsisdn();
    String getInstagramAccessToken();
    String getNickname();

    void setInstagramAccessToken(String token);

    ValueHolder deleteAccount();

    /**
     * Returns a boxed Boolean, so null is a possible result next to true and false.
     */
    Boolean checkVerificationCode(String countryCode, String phoneNumber, String verificationCode);

    void saveLocation(GeoPoint geoPoint, String lastUpdated);

    ValueHolder getCountries();

    ValueHolder getSocialInfo();

    ValueHolder uploadAvatar(byte[] image);

    /**
     * Unlike uploadAvatar, reports only a plain success flag.
     */
    boolean saveAvatarLocally(byte[] image);

    ValueHolder createSocialInfo(SocialInfo socialInfo);

    ValueHolder registerPushToken(PushToken pushToken);

    ValueHolder registerOwnUser(OwnUser ownUser);

    ValueHolder getRegisterStatus(String phoneNumber);

    ValueHolder changeOwnPassword(ChangePassword changePassword);

    /**
     * Takes the phone number that goes into the path, as a String.
     */
    ValueHolder resetPasswordForPhone(ChangePassword changePassword, String phoneNumber);

    /**
     * Takes the same ChangePassword and phone number pair as resetPasswordForPhone.
     */
    ValueHolder createPassword(ChangePassword changePassword, String phoneNumber);

    InstagramInfo getInstagramInfo(String accessToken);

    InstagramInfo requestInstagramAccessToken(InstagramInfo instagramInfo);

    ValueHolder subscribeNewsletter(SubscribeNewsletter leadDto);

    ValueHolder logOutOnServer();

    ValueHolder updateLocation(GeoPoint geoPoint);

    ValueHolder updateSocialInfo(SocialInfo socialInfo);

    ValueHolder obtainApiToken(Session session);

    /**
     * Returns the verification uuid as a String; no ValueHolder wraps it.
     */
    String requestVerificationCall(String countryCode, String phoneNumber);

    ValueHolder updateUser(User user);
}
