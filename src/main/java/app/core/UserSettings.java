/*
 * Declares the contract for reading and writing app settings: account identity such as user id,
 * MSISDN, username, password and tokens, registration and walkthrough flags, usage counters, and
 * the last location, sync and wake-up times. Most values come as getter and setter pairs. Most
 * counters instead have only a getter and an increment method; the update, splash and badge
 * counters take plain setters, and the badge counter can also be reset. Nullability annotations
 * tell callers which getters may return null.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.User;

public interface UserSettings {
    void setLastRecognizedActivity(int activityType);

    void setApiToken(String apiToken);

    @Nullable Boolean getShowRateDialog();

    boolean isWalkthroughMapFirstTime();

    int getWaveCreatedCount();

    void setEmail(String email);

    boolean isBelvalioProfileModalShown();

    boolean isWalkthroughFirstWaveRegister();

    void setAvatarPath(String avatarPath);

    long getLastWakeUpTime();

    void setLastWakeUpTime(long milliseconds);

    @NonNull String getOwnMsisdn();

    boolean isWalkthroughMapStopWave();

    @Nullable String getAvatarPath();

    String getInstagramAccessToken();

    int getNicknameChangedCount();

    void setRawPhoneNumber(String rawPhoneNumber);

    int getWaveExpiredCount();

    /**
     * Counters like this one have no setter, only an increment and a getter, so through this
     * interface they change by increment or by whatever clearAll does in the implementation.
     */
    void incrementNicknameAddedOnInstallCount();

    boolean isAppPasswordSet();

    int getLastAppVersion();

    void incrementNicknameChangedCount();

    void setOwnMsisdn(String msisdn);

    int getNicknameAddedOnInstallCount();

    void setOwnUserId(long ownUserId);

    void setUpdateCount(int updateCount);

    int getUpdateCount();

    int getGroupCreatedCount();

    void setBelvalioProfileModalShown(boolean isShown);

    void setUsername(String username);

    String getCountry();

    /**
     * Must never be null, unlike getShowRateDialog and getAvatarPath.
     */
    @NonNull Unidirectional getUnidirectional();

    String getPhoto();

    void incrementChatMessageSentCount();

    boolean isWalkthroughFirstWaveLogin();

    void setLastUpdated(String lastUpdated);

    void incrementWaveExpiredCount();

    @NonNull String getPushToken();

    void setAidSquadLastTime(long lastTime);

    void clearWalkthroughCreateWave();

    void setPassword(String password);

    int getInvitedFriendsCount();

    void setPushToken(String pushToken);

    void setLastAppVersion(int lastAppVersion);

    String getUsername();

    int getChatMessageSentCount();

    long getOwnUserId();

    String getNickname();

    void incrementGroupCreatedCount();

    void clearWalkthroughFirstWaveRegister();

    void setMapType(int mapType);

    void setNickname(String nickname);

    int getWaveAcceptedCount();

    void setAidSquadKarma(int karma);

    String getRawPhoneNumber();

    void incrementMeetingPointChangedCount();

    @NonNull GeoPoint getLastLocation();

    void incrementProfilePhotoChangedCount();

    void markWalkthroughAfterRegister();

    int getMapType();

    String getAuthorizationHeader();

    boolean isLiveActive();

    void setPhoto(String photo);

    @NonNull User getUser();

    /**
     * The public modifier on this and several later members is redundant, because interface
     * methods are implicitly public, and it changes nothing for implementers.
     */
    public void clearAll() ;

    public boolean isWalkthroughMainWaveAccepted();

    String getInstallationId();

    public long getLastSyncTime();

    public void incrementWaveAcceptedCount();

    public int getLastRecognizedActivity();

    public int getTeamWaveCount();

    public int getWaveReusedCount();

    public void setSplashCounter(int splashCounter);

    public int getMeetingPointChangedCount();

    public void incrementInvitedFriendsCount();

    public void setBadgeCounter(int badgeCounter);

    void setCountry(String country);

    void incrementWaveCreatedCount();

    void setCountryCode(int countryCode);

    void setAppPasswordSet(boolean isAppPasswordSet);

    boolean isWalkthroughCreateWave();

    void clearWalkthroughFirstWaveLogin();

    void setLastSyncTime(long lastSyncTime);

    void markWalkthroughAfterLogin();

    void incrementWaveReusedCount();

    public int getCountryCode();

    int getSplashCounter();

    boolean isRegistering();

    void setLastLocation(GeoPoint lastLocation);

    void setRegistered(boolean isRegistered);

    void setShowRateDialog(boolean showRateDialog);

    void setUnidirectional(Unidirectional unidirectional);

    void setInstagramAccessToken(String instagramAccessToken);

    boolean isRegistered();

    void setRegistering(boolean isRegistering);

    int getProfilePhotoChangedCount();

    int getBadgeCounter();

    int getWaveTimeChangeCount();

    String getPassword();

    void clearWalkthroughSteps();

    void incrementWaveTimeChangeCount();

    /**
     * The badge counter is the only counter with a setter, a getter and a reset, so unlike the
     * increment-only counters it can be set to any value.
     */
    void resetBadgeCounter();

    void incrementTeamWaveCount();
}
