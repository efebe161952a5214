/*
 * Stores the app's own-user profile, session tokens, device values, usage counters and walkthrough
 * flags in Android SharedPreferences and serves them back through the UserSettings methods. Values
 * are spread over named stores such as ownuser_storage, sync_storage, device_values_storage,
 * one_signal_values_storage, walkthrough_storage and unidirectional_storage, and setters store
 * through apply(), so a new value is visible to later reads in the process while the disk write
 * happens in the background. Some getters rebuild objects from several keys: getUser gathers the
 * email, location, id, nickname, photo and msisdn, while getLastLocation and getUnidirectional
 * rebuild their objects field by field. The markWalkthroughAfter methods set walkthrough flags in
 * bulk, and four of them are consumed once by getters that reset them. clearAll empties nine
 * stores but carries the installation id across the wipe.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.User;

import java.util.UUID;

/**
 * Implements UserSettings directly on SharedPreferences with no caching layer. Every call looks up
 * the named store through context, so values are shared with anything else in the app that opens
 * the same store names.
 */
public class AppPreferences implements UserSettings {

    /**
     * Guards only the installation id: getInstallationId and saveInstallationId take it. No other read
     * or write here is synchronized.
     */
    public final Object lock = new Object();
    /**
     * No SharedPreferences instance is held; each method fetches its store from this context by
     * name, so every later call uses whatever context this field holds at that moment.
     */
    public Context context;

    /**
     * Keeps the given context as is and reads nothing yet; with a null context the first method
     * call fails with a NullPointerException.
     */
    public AppPreferences(Context context) {
        this.context = context;
    }

    @Override
    public void setAidSquadKarma(int karma) {
        // Overwrites the previous karma outright; unlike the one_signal counters, there is no
        // read-modify-write here.
        context.getSharedPreferences("aidsquad_storage", Context.MODE_PRIVATE).edit().putInt("key_aidsquad_karma", karma).apply();
    }

    @Override
    @Nullable
    public String getAvatarPath() {
        // Defaults to null when nothing is stored, matching @Nullable. The key is written by
        // setAvatarPath.
        return  context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuseravatar_path", null);
    }

    @Override
    public GeoPoint getLastLocation() {
        // SharedPreferences has no double type, so the latitude is kept as its 64 raw IEEE-754
        // bits in a long and turned back here. A missing key reads as 0L, whose bits decode to
        // 0.0, so an unset location comes back at latitude 0.0.
        double latitude = Double.longBitsToDouble(
                context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getLong("ownuser_location_latitude", 0));
        double longitude = Double.longBitsToDouble(
                context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getLong("ownuser_location_longitude", 0));
        // The radius fits a float key directly, and an unset radius reads as 0f.
        float radius = context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getFloat("ownuser_location_radius", 0f);
        // A new GeoPoint is built on every call, and nothing here tells an unset location apart
        // from one stored at 0.0, 0.0 with radius 0.
        return new GeoPoint(latitude, longitude, radius);
    }

    @Override
    @NonNull
    public User getUser() {
        // A fresh User is assembled from separate keys on every call with no cached copy, so
        // values written by later setters show up the next time getUser runs.
        User user = new User();
        // A missing email yields "", like the defaults of getNickname, getPhoto and getOwnMsisdn,
        // so absent keys do not leave these User fields null through this method.
        user.setEmail(context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_email", ""));
        user.setLastLocation(getLastLocation());
        // This key is written by setLastUpdated.
        user.setLastLocationUpdateAt(context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_last_updated", ""));
        // The id comes from ownuser_id, which setOwnUserId writes.
        user.setId(getOwnUserId());
        user.setNickname(getNickname());
        user.setPhoto(getPhoto());
        user.setMsisdn(getOwnMsisdn());
        // Set to true unconditionally; no stored key controls it.
        user.setIsWaveUser(true);
        return user;
    }

    /**
     * Reads the value written by setLastWakeUpTime; it is 0 until set.
     */
    @Override
    public long getLastWakeUpTime() {
        return context.getSharedPreferences("device_values_storage", Context.MODE_PRIVATE).getLong("key_device_last_wake_up_date", 0);
    }

    @NonNull
    @Override
    public String getPushToken() {
        // Defaults to "" so the @NonNull contract holds when setPushToken was never called; an
        // empty string stands for no token.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_push_token","");
    }

    @Override
    public long getLastSyncTime() {
        // 0 means no sync time is saved, either because none was ever written or because clearAll
        // has emptied sync_storage since.
        return context.getSharedPreferences("sync_storage", Context.MODE_PRIVATE).getLong("sync_last_time",0);
    }

    @NonNull
    @Override
    public String getOwnMsisdn() {
        // Returns "" when unset; setOwnMsisdn writes this key.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_msisdn", "");
    }

    /**
     * Paired with setLastAppVersion. 0 means the key was never written.
     */
    @Override
    public int getLastAppVersion() {
        return context.getSharedPreferences("device_values_storage", Context.MODE_PRIVATE).getInt("key_device_last_app_version", 0);
    }

    @Override
    public void setLastAppVersion(int lastAppVersion) {
        // Replaces the stored version. The key lives in device_values_storage, which clearAll
        // empties, so getLastAppVersion returns 0 after a clear.
        context.getSharedPreferences("device_values_storage", Context.MODE_PRIVATE).edit().putInt("key_device_last_app_version", lastAppVersion).apply();
    }


    /**
     * getAuthorizationHeader reads this key back with a "JWT " prefix.
     */
    @Override
    public void setApiToken(String apiToken) {
        // Stored as given; an empty token makes getAuthorizationHeader return "" with no prefix.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_api_token", apiToken).apply();
    }

    /**
     * Read back by getCountry.
     */
    @Override
    public void setCountry(String country) {
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_country", country).apply();
    }

    @Override
    public void setMapType(int mapType) {
        // Any int is accepted. getMapType treats a missing key as 1, so a write is needed only to
        // choose a different type.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putInt("ownuser_show_map_type", mapType).apply();
    }

    @Override
    public void setInstagramAccessToken(String instagramAccessToken) {
        // getInstagramAccessToken returns null, not "", until this key is written.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_instagram_access_token", instagramAccessToken).apply();
    }

    @Override
    public void setLastLocation(GeoPoint lastLocation) {
        // One editor collects all three fields, and a single apply() changes the three keys
        // together in memory.
        SharedPreferences.Editor editor = context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit();
        // doubleToRawLongBits keeps the exact bit pattern, so longBitsToDouble in getLastLocation
        // returns the same double; for example, 1.5 is stored as 0x3FF8000000000000L.
        editor.putLong("ownuser_location_latitude",Double.doubleToRawLongBits(lastLocation.getLatitude()));
        editor.putLong("ownuser_location_longitude",Double.doubleToRawLongBits(lastLocation.getLongitude()));
        editor.putFloat("ownuser_location_radius",lastLocation.getRadius());
        editor.apply();

    }

    @Override
    public void setEmail(String email) {
        // getUser copies this key into the user's email, and a missing key reads as "".
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_email", email).apply();

    }

    /**
     * Read back by getRawPhoneNumber.
     */
    @Override
    public void setRawPhoneNumber(String rawPhoneNumber) {
        // getRawPhoneNumber returns "" until this key is written.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_raw_phone_number", rawPhoneNumber).apply();

    }

    /**
     * Read back by getPassword.
     */
    @Override
    public void setPassword(String password) {
        // The value is stored exactly as passed in ownuser_storage, and clearAll removes it along
        // with the rest of that store.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_password", password).apply();

    }

    @Override
    public void setUsername(String username) {
        // Read back by getUsername, which returns "" when unset; getUser does not copy this key.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_username", username).apply();

    }

    @Override
    public String getUsername() {
        // Returns "" when setUsername was never called or clearAll emptied ownuser_storage.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_username", "");
    }

    /**
     * Writes the sync_last_time key returned by getLastSyncTime, which defaults to 0.
     */
    @Override
    public void setLastSyncTime(long millis) {
        context.getSharedPreferences("sync_storage", Context.MODE_PRIVATE).edit().putLong("sync_last_time", millis).apply();
    }

    /**
     * Sets the same four one-shot flags as markWalkthroughAfterRegister. The fifth key differs:
     * this sets key_walkthrough_main_fist_wave_login, read by isWalkthroughFirstWaveLogin, where
     * markWalkthroughAfterRegister sets key_walkthrough_main_fist_wave_register.
     */
    @Override
    public void markWalkthroughAfterLogin() {
        // Each flag goes through its own editor and apply(), so the five writes are separate edits
        // to walkthrough_storage rather than one batch.
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_fist_wave_login", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_wave_accepted", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_wave_configuration_create_wave", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_firstime", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_stop_wave", true).apply();

    }

    /**
     * Clears every store except aidsquad_storage, so values written by setAidSquadKarma and
     * setAidSquadLastTime remain.
     */
    @Override
    public void clearAll() {
        // The installation id survives clearing all stores
        String installationId = this.getInstallationId();
        // The id had to be read before this clear because ownuser_storage holds
        // ownuser_installation_id. Reading it afterwards would make getInstallationId generate a
        // new UUID instead of keeping the old one.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("live_storage", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("sync_storage", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("wendy_storage", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("device_values_storage", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("badge_values_storage", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().clear().apply();
        // Clearing walkthrough_storage drops every flag set by markWalkthroughAfterRegister or
        // markWalkthroughAfterLogin, so all their getters return false afterwards.
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().clear().apply();
        // Written after every clear, so the id lands in the freshly emptied ownuser_storage. If
        // getInstallationId had just created the id above, that new UUID is the one that survives.
        saveInstallationId(installationId);
    }

    @Override
    public int getWaveReusedCount() {
        // These one_signal counters all default to 0 and rise only through their increment
        // methods; clearAll resets them to 0 by emptying one_signal_values_storage.
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_reused", 0);
    }

    @Override
    public int getWaveCreatedCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_created", 0);
    }

    @Override
    public int getGroupCreatedCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_group_created", 0);
    }

    @Override
    public int getWaveExpiredCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_expired", 0);
    }

    @Override
    public int getWaveAcceptedCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_accepted", 0);
    }

    @Override
    public int getProfilePhotoChangedCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_profile_photo_changed", 0);
    }

    @Override
    public int getNicknameChangedCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_nickname_changed", 0);
    }

    @Override
    public int getMeetingPointChangedCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_meeting_point_changed", 0);
    }

    @Override
    public int getUpdateCount() {
        // Reads key_wendy_message_index from wendy_storage, the key setUpdateCount writes, not a
        // one_signal counter.
        return context.getSharedPreferences("wendy_storage", Context.MODE_PRIVATE).getInt("key_wendy_message_index", 0);
    }

    @Override
    public int getWaveTimeChangeCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_time_change", 0);
    }

    @Override
    public int getInvitedFriendsCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_invited_friends", 0);
    }

    @Override
    public int getChatMessageSentCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_chat_message_sent", 0);
    }

    @Override
    public int getTeamWaveCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_waves_team_wave", 0);
    }


    @Override
    public int getCountryCode() {
        // 0 means no country code is stored; setCountryCode writes this key.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getInt("ownuser_country_code", 0);
    }

    @Override
    public int getNicknameAddedOnInstallCount() {
        return context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_nickname_added_on_install", 0);
    }

    @Override
    public long getOwnUserId() {
        // Returns 0 before setOwnUserId runs and again after clearAll, so a 0 id here means no own
        // user id is stored.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getLong("ownuser_id", 0);
    }

    @Override
    public int getMapType() {
        // Defaults to 1, not 0, when unset. setMapType writes this key.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getInt("ownuser_show_map_type", 1);
    }

    @Override
    public String getPhoto() {
        // Returns "" when unset; setPhoto writes this key.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_photo", "");
    }

    @Override
    public String getAuthorizationHeader() {
        // This is the raw token as stored by setApiToken, or "" when none was saved.
        String token = context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_api_token", "");

        // TextUtils.isEmpty treats both null and "" as empty, so only a non-empty token gets the
        // prefix; for example, the token abc becomes "JWT abc".
        if (!TextUtils.isEmpty(token)) {
            return  "JWT " + token;
        }
        // Reached only for an empty or null token, which is returned unchanged, so a missing token
        // yields "" rather than a bare "JWT " prefix.
        return token;
    }

    @Override
    public String getInstagramAccessToken() {
        // Defaults to null rather than "", unlike most string getters here.
        // setInstagramAccessToken writes this key.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_instagram_access_token", null);
    }

    @Override
    public String getRawPhoneNumber() {
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_raw_phone_number", "");
    }

    @Override
    public String getNickname() {
        // Returns "" when unset; setNickname writes this key.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_nickname", "");

    }

    /**
     * Writes ownuser_nickname, which getNickname reads and getUser uses as the nickname.
     */
    @Override
    public void setNickname(String nickname) {
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_nickname", nickname).apply();

    }

    @Override
    public String getCountry() {
        // Returns "" when setCountry was never called; this string is separate from the int that
        // getCountryCode returns.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_country", "");
    }


    @Override
    public String getPassword() {
        // Returns the stored string, or "" when setPassword was never called or clearAll emptied
        // ownuser_storage.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_password", "");
    }

    @Override
    @NonNull
    public String getInstallationId() {
        synchronized (lock) {
            // The read and any save both happen under lock, so two threads calling at once cannot
            // each create a different UUID. The second caller finds the id the first one saved,
            // because apply() updates the in-memory value before it returns.
            String id = context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_installation_id", "");
            // An empty string counts as no id, so an empty value saved through saveInstallationId
            // is replaced by a new UUID on the next read.
            if (id == null || id.isEmpty()) {
                // A random UUID in its standard text form of hex groups 8-4-4-4-12, 36 characters
                // in all.
                id = UUID.randomUUID().toString();
                // saveInstallationId takes the same lock again; Java monitors are reentrant, so
                // this nested call does not block.
                this.saveInstallationId( id);
            }
            return id;
        }
    }

    @Override
    public void setLastUpdated(String lastUpdated) {
        // getUser copies this string into the user's last-location update field; no format is
        // checked here.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_last_updated", lastUpdated).apply();
    }



    public void saveInstallationId(String id) {
        synchronized (lock) {
          // Holding the lock keeps this write from landing between the check and the create in
          // getInstallationId.
          context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_installation_id", id).apply();
        }
    }

    @Override
    public void setSplashCounter(int splashCounter) {
        // Overwrites the counter with the given value; callers compute the next value themselves,
        // since this key has only a getter and a setter.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putInt("ownuser_splash_counter", splashCounter).apply();

    }

    @Override
    public int getSplashCounter() {
        // Returns 0 when never set or after clearAll.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getInt("ownuser_splash_counter", 0);
    }

    @Override
    public void setRegistering(boolean registering) {
        // Read back by isRegistering, which stays false until this stores true.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putBoolean("ownuser_registering", registering).apply();

    }

    @Override
    public boolean isRegistering() {
        // Returns false when unset; this key is independent of ownuser_registered, which
        // isRegistered reads.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getBoolean("ownuser_registering", false);
    }

    /**
     * One-shot flag: the stored value is returned and the flag is reset to false, so only the
     * first call after it was set returns true. markWalkthroughAfterRegister and
     * markWalkthroughAfterLogin set it.
     */
    @Override
    public boolean isWalkthroughMainWaveAccepted() {
        // The value must be read first, because the reset below would otherwise make this getter
        // always return false.
        boolean isMain = context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).getBoolean("key_walkthrough_main_wave_accepted", false);
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_wave_accepted", false).apply();

        return isMain;
    }

    @Override
    public boolean isRegistered() {
        // Stays false until setRegistered(true); clearAll resets it by emptying ownuser_storage.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getBoolean("ownuser_registered", false);
    }

    @Override
    public void setRegistered(boolean registered) {
        // Read back by isRegistered; ownuser_registering is a separate key with its own setter.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putBoolean("ownuser_registered", registered).apply();
    }

    /**
     * One-shot flag with the same read-then-reset rule as isWalkthroughMainWaveAccepted.
     * clearWalkthroughCreateWave and clearWalkthroughSteps clear it without reading it.
     */
    @Override
    public boolean isWalkthroughCreateWave() {
        // Captured before the reset on the next line, which is what lets the first call after a
        // mark method still return true.
        boolean isCreated = context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).getBoolean("key_walkthrough_wave_configuration_create_wave", false);
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_wave_configuration_create_wave", false).apply();

        return isCreated;
    }

    /**
     * Read back by isAppPasswordSet.
     */
    @Override
    public void setAppPasswordSet(boolean appPasswordSet) {
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putBoolean("ownuser_app_password_set", appPasswordSet).apply();
    }

@Override
    public void setOwnUserId(long ownUserId) {
        // getOwnUserId and getUser read this id. Because 0 is also the unset default, storing 0
        // looks the same as never storing an id.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putLong("ownuser_id", ownUserId).apply();

    }

    @Override
    public void setAidSquadLastTime(long lastTime) {
        // Overwrites the stored time with the given long; no unit or range is enforced here.
        context.getSharedPreferences("aidsquad_storage", Context.MODE_PRIVATE).edit().putLong("key_aidsquad_last", lastTime).apply();
    }

    /**
     * Writes ownuser_photo, which getPhoto reads and getUser uses as the photo.
     */
    @Override
    public void setPhoto(String photo) {
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_photo", photo).apply();

    }

    /**
     * Each field is applied through its own editor. getUnidirectional reads the same five keys back.
     */
    @Override
    public void setUnidirectional(Unidirectional unidirectional) {
        // getUnidirectional returns 0 for the duration and id when unset, so a stored 0 cannot be
        // told apart from no record.
        long duration = unidirectional.getDuration();
        context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).edit().putLong("unidirectional_duration", duration).apply();
        long id = unidirectional.getId();
        context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).edit().putLong("unidirectional_id", id).apply();
        String startedAt = unidirectional.getStarted_at();
        // SharedPreferences treats putString with null as removing the key, so a null start time
        // makes getUnidirectional return "" for it; the same holds for the url and the end time.
        context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).edit().putString("unidirectional_start_at", startedAt).apply();
        String url = unidirectional.getUrl();
        context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).edit().putString("unidirectional_url", url).apply();
        String endAt = unidirectional.getEnd_at();
        context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).edit().putString("unidirectional_end_at", endAt).apply();
    }

    /**
     * Counter increment: a missing key counts as 0, so the first call stores 1. After
     * Integer.MAX_VALUE the int addition wraps to a negative value. getWaveReusedCount reads
     * this counter.
     */
    @Override
    public void incrementWaveReusedCount() {
        // Reads the counter, adds one and writes it back; for example, 4 becomes 5. The write uses
        // apply(), so the next call in this process already sees the new value.
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_reused", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_wave_reused", result).apply();

    }

    /**
     * Same counter rule; getChatMessageSentCount reads this key.
     */
    @Override
    public void incrementChatMessageSentCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_chat_message_sent", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_chat_message_sent", result).apply();
    }

    /**
     * Same counter rule; getWaveExpiredCount reads this key.
     */
    @Override
    public void incrementWaveExpiredCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_expired", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_wave_expired", result).apply();
    }

    /**
     * Same counter rule; getNicknameAddedOnInstallCount reads this key.
     */
    @Override
    public void incrementNicknameAddedOnInstallCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_nickname_added_on_install", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_nickname_added_on_install", result).apply();
    }

    /**
     * Same counter rule; getInvitedFriendsCount reads this key.
     */
    @Override
    public void incrementInvitedFriendsCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_invited_friends", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_invited_friends", result).apply();
    }

    /**
     * Same counter rule; getProfilePhotoChangedCount reads this key.
     */
    @Override
    public void incrementProfilePhotoChangedCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_profile_photo_changed", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_profile_photo_changed", result).apply();

    }

    @Override
    public void clearWalkthroughFirstWaveRegister() {
        // Only the register flag is cleared; the four one-shot flags and the login flag keep their
        // values.
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_fist_wave_register", false).apply();

    }

    /**
     * Same counter rule; getWaveCreatedCount reads this key.
     */
    @Override
    public void incrementWaveCreatedCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_created", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_wave_created", result).apply();
    }

    /**
     * Sets key_walkthrough_main_fist_wave_register, read by isWalkthroughFirstWaveRegister, plus
     * the four one-shot flags. It does not touch key_walkthrough_main_fist_wave_login.
     */
    @Override
    public void markWalkthroughAfterRegister() {
        // The register flag is not one-shot: isWalkthroughFirstWaveRegister reads it without
        // resetting it, so it stays true until clearWalkthroughFirstWaveRegister or clearAll runs.
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_fist_wave_register", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_wave_accepted", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_wave_configuration_create_wave", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_firstime", true).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_stop_wave", true).apply();


    }

    @Override
    public void clearWalkthroughSteps() {
        // Turns off the four one-shot flags without reading them and leaves the fist_wave register
        // and login flags as they are.
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_wave_accepted", false).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_wave_configuration_create_wave", false).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_firstime", false).apply();
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_stop_wave", false).apply();
    }

    /**
     * Same counter rule; getNicknameChangedCount reads this key.
     */
    @Override
    public void incrementNicknameChangedCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_nickname_changed", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_nickname_changed", result).apply();
    }

    @Nullable
    @Override
    public Boolean getShowRateDialog() {
        // Tri-state stored as an int, with -1 as the default when the key was never written. -1
        // returns null, 1 returns true, and any other value returns false. setShowRateDialog
        // writes only 1 or 0.
        int result = context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getInt("ownuser_show_rate_dialog", -1);

        // -1 is only the missing-key default, so this branch also covers the case where clearAll
        // has emptied ownuser_storage since the last setShowRateDialog.
        if (result == -1) {
            return null;

        } else {
            return (1 == result);
        }
    }

    /**
     * Writes ownuser_msisdn, which getOwnMsisdn reads and getUser uses as the msisdn.
     */
    @Override
    public void setOwnMsisdn(String msisdn) {
        // Passing null removes the key through putString, after which getOwnMsisdn returns "".
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_msisdn", msisdn).apply();

    }

    @Override
    public void setLastRecognizedActivity(int activityType) {
        // The int is stored as given; getLastRecognizedActivity returns -1 only while no value is
        // stored.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putInt("ownuser_last_activity_recognized", activityType).apply();

    }

    @Override
    public Unidirectional getUnidirectional() {
        // A new object is built on every call from unidirectional_storage, with 0 for missing
        // longs and "" for missing strings.
        Unidirectional unidirectional = new Unidirectional();
        long duration = context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).getLong("unidirectional_duration", 0);
        unidirectional.setDuration(duration);
        long id = context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).getLong("unidirectional_id", 0);
        unidirectional.setId(id);
        // After clearAll, all five fields come back as their defaults, so an id of 0 with empty
        // times and url is what an unset record looks like.
        String startedAt = context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).getString("unidirectional_start_at", "");
        unidirectional.setStarted_at(startedAt);
        String url = context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).getString("unidirectional_url", "");
        unidirectional.setUrl(url);
        String endAt = context.getSharedPreferences("unidirectional_storage", Context.MODE_PRIVATE).getString("unidirectional_end_at", "");
        unidirectional.setEnd_at(endAt);
        return unidirectional;
    }

    /**
     * Same counter rule; getWaveTimeChangeCount reads this key.
     */
    @Override
    public void incrementWaveTimeChangeCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_time_change", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_wave_time_change", result).apply();
    }

    @Override
    public void setShowRateDialog(boolean showRateDialog) {
        // Written as 1 or 0 rather than a boolean, so getShowRateDialog can still report "never
        // set" through its -1 default.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putInt("ownuser_show_rate_dialog", (showRateDialog)?1:0).apply();

    }

    /**
     * Read back by getUpdateCount. clearAll also empties this store.
     */
    @Override
    public void setUpdateCount(int updateCount) {
        // Replaces whatever index was stored; getUpdateCount returns 0 until this runs.
        context.getSharedPreferences("wendy_storage", Context.MODE_PRIVATE).edit().putInt("key_wendy_message_index", updateCount).apply();

    }

    /**
     * Read back by isBelvalioProfileModalShown.
     */
    @Override
    public void setBelvalioProfileModalShown(boolean shown) {
        // Stored in ownuser_storage, so clearAll turns the flag back to false.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putBoolean("ownuser_hash_shown_belvalio_profile_modal", shown).apply();

    }

    @Override
    public boolean isBelvalioProfileModalShown() {

        // Returns false when the key was never written.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getBoolean("ownuser_hash_shown_belvalio_profile_modal", false);
    }

    /**
     * This key is read by getBadgeCounter and zeroed by resetBadgeCounter.
     */
    @Override
    public void setBadgeCounter(int badgeCounter) {
        // Any int is stored, including negatives; nothing here clamps the badge count.
        context.getSharedPreferences("badge_values_storage", Context.MODE_PRIVATE).edit().putInt("key_badge_counter", badgeCounter).apply();

    }

    @Override
    public void resetBadgeCounter() {
        // Writes through setBadgeCounter, so getBadgeCounter returns 0 afterwards.
        setBadgeCounter(0);
    }

    /**
     * One-shot flag: it returns true at most once per time markWalkthroughAfterRegister or
     * markWalkthroughAfterLogin sets it.
     */
    @Override
    public boolean isWalkthroughMapStopWave() {
        boolean isStop = context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).getBoolean("key_walkthrough_map_stop_wave", false);
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_stop_wave", false).apply();

        return isStop;
    }

    /**
     * One-shot flag: it returns true at most once per time markWalkthroughAfterRegister or
     * markWalkthroughAfterLogin sets it.
     */
    @Override
    public boolean isWalkthroughMapFirstTime() {
        boolean isFirstTime = context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).getBoolean("key_walkthrough_map_firstime", false);
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_map_firstime", false).apply();

        return isFirstTime;
    }

    /**
     * No method here writes live_active, and clearAll empties this store, so after a clear this
     * returns false.
     */
    @Override
    public boolean isLiveActive() {
        return context.getSharedPreferences("live_storage", Context.MODE_PRIVATE).getBoolean("live_active", false);
    }

    /**
     * Same counter rule; getMeetingPointChangedCount reads this key.
     */
    @Override
    public void incrementMeetingPointChangedCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_meeting_point_changed", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_meeting_point_changed", result).apply();
    }

    /**
     * Same counter rule; getGroupCreatedCount reads this key.
     */
    @Override
    public void incrementGroupCreatedCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_group_created", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_group_created", result).apply();
    }

    @Override
    public boolean isWalkthroughFirstWaveRegister() {
        // A plain read that, unlike the one-shot getters, leaves the flag set, so repeated calls
        // keep returning true.
        return context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).getBoolean("key_walkthrough_main_fist_wave_register", false);
    }

    @Override
    public boolean isAppPasswordSet() {
        // Returns false while setAppPasswordSet has not stored true.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getBoolean("ownuser_app_password_set", false);
    }

    @Override
    public void clearWalkthroughFirstWaveLogin() {
        // Only the login flag is cleared; the register flag and the one-shot flags are left alone.
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_main_fist_wave_login", false).apply();

    }

    @Override
    public void clearWalkthroughCreateWave() {
        // Performs the same write that isWalkthroughCreateWave does after reading, but does not
        // return the old value.
        context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).edit().putBoolean("key_walkthrough_wave_configuration_create_wave", false).apply();

    }

    @Override
    public int getBadgeCounter() {
        // Returns 0 until setBadgeCounter runs, after resetBadgeCounter, and after clearAll
        // empties badge_values_storage.
        return context.getSharedPreferences("badge_values_storage", Context.MODE_PRIVATE).getInt("key_badge_counter", 0);
    }

    @Override
    public void setLastWakeUpTime(long time) {
        // Any long is accepted; getLastWakeUpTime returns it, or 0 when unset or cleared by
        // clearAll.
        context.getSharedPreferences("device_values_storage", Context.MODE_PRIVATE).edit().putLong("key_device_last_wake_up_date", time).apply();
    }

    @Override
    public void setCountryCode(int countryCode) {
        // Read back by getCountryCode, which returns 0 when unset.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putInt("ownuser_country_code", countryCode).apply();

    }

    /**
     * Same counter rule; getTeamWaveCount reads this key.
     */
    @Override
    public void incrementTeamWaveCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_waves_team_wave", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_waves_team_wave", result).apply();
    }

    @Override
    public boolean isWalkthroughFirstWaveLogin() {
        // A plain read that does not reset the flag; markWalkthroughAfterLogin sets it and
        // clearWalkthroughFirstWaveLogin clears it.
        return context.getSharedPreferences("walkthrough_storage", Context.MODE_PRIVATE).getBoolean("key_walkthrough_main_fist_wave_login", false);

    }

    /**
     * Read back by getPushToken.
     */
    @Override
    public void setPushToken(String fcmToken) {
        // Replaces any earlier token; a null token removes the key, after which getPushToken falls
        // back to "".
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuser_push_token", fcmToken).apply();

    }

    @Override
    public void setAvatarPath(String avatarPath) {
        // The key is spelled ownuseravatar_path, the same spelling getAvatarPath reads, so both
        // must change together.
        context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit().putString("ownuseravatar_path", avatarPath).apply();

    }

    /**
     * Same counter rule; getWaveAcceptedCount reads this key.
     */
    @Override
    public void incrementWaveAcceptedCount() {
        int result = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).getInt("key_one_signal_wave_accepted", 0)+1;
        context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit().putInt("key_one_signal_wave_accepted", result).apply();

    }

    @Override
    public int getLastRecognizedActivity() {
        // -1 means no value was ever stored. setLastRecognizedActivity writes this key.
        return context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getInt("ownuser_last_activity_recognized", -1);
    }
}
