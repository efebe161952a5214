package app.core2;

import com.onesignal.OneSignal;

import java.util.Locale;

import app.core.AnalyticsEvents;
import app.core.UserSettings;

/**
 * @brief    Android analytics tracker class
 * This class contains all the methods to send analytics events as onesignal tags.
 *
 */

public class AnalyticsEventTracker implements AnalyticsEvents {

    public UserSettings waveScreen;

    public AnalyticsEventTracker(UserSettings waveScreen){
        this.waveScreen = waveScreen;
    }

    /**
     * @brief Increase by one the tag: wave accepted.
     *
     */
    @Override
    public void trackWaveAccepted() {
        // Each counter sends the stored UserSettings value plus one. The getter is read before the
        // follow-up call runs.
        OneSignal.sendTag("Wave Accepted", String.valueOf(waveScreen.getWaveAcceptedCount() + 1));
        waveScreen.incrementWaveAcceptedCount();
    }

    /**
     * @brief Increase by one the tag: Wave Time Change.
     *
     */
    @Override
    public void trackTimeChange() {
        OneSignal.sendTag("Wave Time Change", String.valueOf(waveScreen.getWaveTimeChangeCount() + 1));
        waveScreen.incrementWaveTimeChangeCount();
    }

    /**
     * @brief Increase by one the tag: Create Wave.
     *
     */
    @Override
    public void trackWaveCreated() {
        OneSignal.sendTag("Created Wave", String.valueOf(waveScreen.getWaveCreatedCount() + 1));
        waveScreen.incrementWaveCreatedCount();
    }

    /**
     * @brief Update country tag.
     *
     */
    @Override
    public void trackCountry() {
        // Taken from the default locale, this can be an empty string when the locale has no
        // country.
        OneSignal.sendTag("Country", Locale.getDefault().getCountry());
    }

    /**
     * @brief Increase by one the tag: Changed Profile picture.
     *
     */
    @Override
    public void trackProfilePictureChanged() {
        OneSignal.sendTag("Changed Profile picture", String.valueOf(waveScreen.getProfilePhotoChangedCount() + 1));
        waveScreen.incrementProfilePhotoChangedCount();
    }

    /**
     * @brief Increase by one the tag: Meeting point changed.
     *
     */
    @Override
    public void trackMeetingPointChanged() {
        OneSignal.sendTag("Meeting point changed", String.valueOf(waveScreen.getMeetingPointChangedCount() + 1));
        waveScreen.incrementMeetingPointChangedCount();
    }

    /**
     * @brief Increase by one the tag: NickName Added on Install.
     *
     */
    @Override
    public void trackNicknameAdded() {
        OneSignal.sendTag("NickName Added on Install", String.valueOf(waveScreen.getNicknameAddedOnInstallCount() + 1));
        waveScreen.incrementNicknameAddedOnInstallCount();
    }

    /**
     * @brief Increase by one the tag: Wave Expired.
     *
     */
    @Override
    public void trackWaveExpired() {
        OneSignal.sendTag("Wave Expired", String.valueOf(waveScreen.getWaveExpiredCount() + 1));
        waveScreen.incrementWaveExpiredCount();
    }

    /**
     * @brief Reset to zero each onesignal tag used to track events.
     *
     */
    @Override
    public void resetTrackedCounters() {
        // Resets the fourteen counter tags but not Country or Language. The stored UserSettings
        // values are left as they are, so the next track sends stored + 1.
        OneSignal.sendTag("Invited Friends", "0");
        OneSignal.sendTag("NickName Added on Install", "0");
        OneSignal.sendTag("NickName Changed", "0");
        OneSignal.sendTag("Created Wave", "0");
        OneSignal.sendTag("Wave With Team Wave", "0");
        OneSignal.sendTag("Group Wave", "0");
        OneSignal.sendTag("Wave Reused", "0");
        OneSignal.sendTag("Wave Accepted", "0");
        OneSignal.sendTag("Wave Time Change", "0");
        OneSignal.sendTag("Meeting point changed", "0");
        OneSignal.sendTag("Message send", "0");
        OneSignal.sendTag("Wave Expired", "0");
        OneSignal.sendTag("Number of contacts", "0");
        OneSignal.sendTag("Changed Profile picture", "0");
    }

    /**
     * @brief Increase by one the tag: Group Wave.
     *
     */
    @Override
    public void trackGroupWave() {
        OneSignal.sendTag("Group Wave", String.valueOf(waveScreen.getGroupCreatedCount() + 1));
        waveScreen.incrementGroupCreatedCount();
    }

    /**
     * @brief Increase by one the tag: Wave Reused.
     *
     */
    @Override
    public void trackWaveReused() {
        OneSignal.sendTag("Wave Reused", String.valueOf(waveScreen.getWaveReusedCount() + 1));
        waveScreen.incrementWaveReusedCount();
    }

    /**
     * @brief Increase by one the tag: NickName Changed.
     *
     */
    @Override
    public void trackNicknameChanged() {
        OneSignal.sendTag("NickName Changed", String.valueOf(waveScreen.getNicknameChangedCount() + 1));
        waveScreen.incrementNicknameChangedCount();
    }

    /**
     * @brief Increase by one the tag: Invited Friends.
     *
     */
    @Override
    public void trackInvitedFriends() {
        OneSignal.sendTag("Invited Friends", String.valueOf(waveScreen.getInvitedFriendsCount() + 1));
        waveScreen.incrementInvitedFriendsCount();
    }

    /**
     * @brief Increase by one the tag: Wave With Team Wave.
     *
     */
    @Override
    public void trackTeamWave() {
        OneSignal.sendTag("Wave With Team Wave", String.valueOf(waveScreen.getTeamWaveCount() + 1));
        waveScreen.incrementTeamWaveCount();
    }

    /**
     * @brief Update tag registering the language
     *
     */
    @Override
    public void trackLanguage() {
        // Only a Spanish default language gives "ESP"; every other language gives "ENG".
        if(Locale.getDefault().getLanguage().equals("es")){
            OneSignal.sendTag("Language", "ESP");
        }else {
            OneSignal.sendTag("Language", "ENG");
        }
    }

    /**
     * @brief Set the tag: Message send.
     *
     */
    @Override
    public void trackMessageCount(int count) {
        // Sets the tag outright instead of adding one, and shares "Message send" with
        // trackMessageSent.
        OneSignal.sendTag("Message send", String.valueOf(count));
    }

    /**
     * @brief Increase by one the tag: Message sent.
     *
     */
    @Override
    public void trackMessageSent() {
        OneSignal.sendTag("Message send", String.valueOf(waveScreen.getChatMessageSentCount() + 1));
        waveScreen.incrementChatMessageSentCount();
    }
}
