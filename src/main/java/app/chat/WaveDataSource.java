/*
 * Contract for wave and one-way sharing operations, mixing server calls that return a ValueHolder
 * with local storage methods that return entities, counts or nothing. Remote waves are identified
 * by a long id, and linkWaveToChat and getChatIdOfWave together record which chat belongs to each
 * wave.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.CreateWaveRequest;
import com.obvovo.data.entity.request.EditGroupMembersRequest;
import com.obvovo.data.entity.request.EditGroupNameRequest;
import com.obvovo.data.entity.request.MeetingPoint;

import java.util.List;

import network.ValueHolder;

public interface WaveDataSource {

    void clearWaves();

    ValueHolder createWave(CreateWaveRequest createWaveRequest);

    ValueHolder withdrawWaveRequest(Wave remoteWave);

    ValueHolder createWaveOnServer(CreateWaveRequest waveRequest);

    ValueHolder updateWave(Wave wave);

    ValueHolder leaveWave(long id);

    void saveWave(Wave wave);

    /**
     * Records the link that getChatIdOfWave and countWavesWithChatId later read.
     */
    void linkWaveToChat(long remoteWaveId, long chatId);

    Long getChatIdOfWave(long remoteWaveId);

    ValueHolder stopUnidirectional(Unidirectional unidirectional);

    void saveUnidirectional(Unidirectional unidirectional);

    ValueHolder updateUnidirectional(Unidirectional unidirectional);

    ValueHolder fetchWaves();

    ValueHolder acceptWaveRequest(Wave wave);

    /**
     * Implementations must return an object, never null.
     */
    @NonNull
    Unidirectional getUnidirectional();

    ValueHolder editGroupMembers(long remoteWaveId, EditGroupMembersRequest editGroupMembersRequest);

    ValueHolder stopWave(Wave wave);

    ValueHolder editGroupName(long remoteWaveId, EditGroupNameRequest editGroupNameRequest);

    /**
     * Takes the chat id as a String, unlike the long used by linkWaveToChat.
     */
    long countWavesWithChatId(@NonNull String chatId);

    ValueHolder setMeetingPoint(long remoteWaveId, MeetingPoint meetingPoint);

    void sendWakeUp(long remoteWaveId);

    void removeLocalWave(long remoteWaveId);

    ValueHolder joinWave(Wave wave);

    ValueHolder changeWaveDuration(Wave wave);

    ValueHolder updateMeetingPoint(long remoteWaveId, MeetingPoint meetingPoint);

    ValueHolder getWave(long remoteWaveId);

    ValueHolder reuseWave(Wave wave);

    int getActiveWaveCount();

    ValueHolder fetchWave(Wave wave);

    ValueHolder extendWave(Wave wave);

    ValueHolder declineWave(Wave wave);

    List<Wave> getStoredWaves();

    ValueHolder createUnidirectional(Unidirectional unidirectional);

    /**
     * Returns null when no wave has that id, so callers must check before use.
     */
    @Nullable
    Wave findWaveById(long waveId);

    Wave getCurrentWave();

    List<Wave> getActiveWaves();
}
