/*
 * Declares one no-argument call per tracked action or setting, plus trackMessageCount, which
 * carries the count to record, and resetTrackedCounters for clearing the tracked counters.
 */
package app.core;

/**
 * The app's usage counters and tags (AnalyticsEventTracker sends them as OneSignal tags).
 */
public interface AnalyticsEvents {

    void trackWaveAccepted();

    void trackTimeChange();

    void trackWaveCreated();

    void trackCountry();

    void trackProfilePictureChanged();

    void trackMeetingPointChanged();

    void trackNicknameAdded();

    void trackWaveExpired();

    void resetTrackedCounters();

    void trackGroupWave();

    void trackWaveReused();

    void trackNicknameChanged();

    void trackInvitedFriends();

    void trackTeamWave();

    void trackLanguage();

    void trackMessageCount(int count);

    void trackMessageSent();
}
