package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveContacts;
import com.obvovo.data.entity.DB.WaveChatMemberDB;
import com.obvovo.data.entity.DB.WaveDB;
import com.obvovo.data.entity.DB.WaveMemberDB;
import com.obvovo.data.entity.request.CreateWaveRequest;
import com.obvovo.data.entity.request.EditGroupMembersRequest;
import com.obvovo.data.entity.request.EditGroupNameRequest;
import com.obvovo.data.entity.request.MeetingPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.UserSettings;
import app.core.WaveFormatter;
import app.logging.Logger2;
import network.ApiClient2;
import network.JsonMapper;
import network.ValueHolder;

/**
 * Waves on the server (the /waves/ paths, and /unidirectional/ for the one-way location link)
 * and in the local wave and wave_member tables. Server calls block, so callers run them off the
 * main thread; each returns the parsed body with its HTTP status.
 */
public class WaveDataSourceImpl implements WaveDataSource {

    private static final String TAG = "WaveDataSourceImpl";

    public final ApiClient2<Wave> waveClient;
    public final ApiClient2<WaveContacts> contactsClient;
    public final ApiClient2<Unidirectional> unidirectionalClient;
    public final ApiClient2<ArrayList> listClient;
    public final UserSettings settings;
    public final WaveFormatter formatter;
    public final WaveDB waveDB;
    public final WaveMemberDB waveMemberDB;
    public final WaveChatMemberDB waveChatMemberDB;
    public final Logger2 logger;
    /**
     * Chat id of each wave, as linked after a server reply.
     */
    private final Map<Long, Long> chatIdByWave = new HashMap<>();

    public WaveDataSourceImpl(ApiClient2<Wave> waveClient,
                              ApiClient2<WaveContacts> contactsClient,
                              ApiClient2<Unidirectional> unidirectionalClient,
                              ApiClient2<ArrayList> listClient,
                              UserSettings settings,
                              WaveFormatter formatter,
                              WaveDB waveDB,
                              WaveMemberDB waveMemberDB,
                              WaveChatMemberDB waveChatMemberDB,
                              Logger2 logger) {
        this.waveClient = waveClient;
        this.contactsClient = contactsClient;
        this.unidirectionalClient = unidirectionalClient;
        this.listClient = listClient;
        this.settings = settings;
        this.formatter = formatter;
        this.waveDB = waveDB;
        this.waveMemberDB = waveMemberDB;
        this.waveChatMemberDB = waveChatMemberDB;
        this.logger = logger;
    }

    private static String wavePath(long waveId) {
        return "/waves/" + waveId + "/";
    }

    /**
     * The body of the duration actions (extend, reuse): {"requested_duration": ms}.
     */
    private static String durationBody(Wave wave) {
        return new Gson().toJson(Collections.singletonMap("requested_duration", wave.getRequestedDuration()));
    }

    // ---- server: waves ------------------------------------------------------------------------

    /**
     * Creates a wave with the chosen members (POST /waves/).
     */
    @Override
    public ValueHolder createWave(CreateWaveRequest createWaveRequest) {
        return waveClient.postEntity("/waves/", createWaveRequest, new JsonMapper<>(CreateWaveRequest.class));
    }

    /**
     * Creates the walkthrough wave with the guide user (POST /waves/).
     */
    @Override
    public ValueHolder createWaveOnServer(CreateWaveRequest waveRequest) {
        return waveClient.postEntity("/waves/", waveRequest, new JsonMapper<>(CreateWaveRequest.class));
    }

    /**
     * Cancels a wave request the user sent (POST /waves/{id}/expire/).
     */
    @Override
    public ValueHolder withdrawWaveRequest(Wave remoteWave) {
        return waveClient.post(wavePath(remoteWave.safeId()) + "expire/", null);
    }

    /**
     * Stops an active wave (POST /waves/{id}/expire/).
     */
    @Override
    public ValueHolder stopWave(Wave wave) {
        return waveClient.post(wavePath(wave.safeId()) + "expire/", null);
    }

    /**
     * Accepts a wave request (POST /waves/{id}/accept/).
     */
    @Override
    public ValueHolder acceptWaveRequest(Wave wave) {
        return waveClient.post(wavePath(wave.safeId()) + "accept/", null);
    }

    /**
     * Joins a running group wave (POST /waves/{id}/join/).
     */
    @Override
    public ValueHolder joinWave(Wave wave) {
        return waveClient.post(wavePath(wave.safeId()) + "join/", null);
    }

    /**
     * Declines a wave (DELETE /waves/{id}/).
     */
    @Override
    public ValueHolder declineWave(Wave wave) {
        return waveClient.delete(wavePath(wave.safeId()));
    }

    /**
     * Asks for the wave's new requested duration (POST /waves/{id}/extend/).
     */
    @Override
    public ValueHolder changeWaveDuration(Wave wave) {
        return waveClient.postRaw(wavePath(wave.safeId()) + "extend/", durationBody(wave));
    }

    /**
     * Extends the wave to its requested duration (POST /waves/{id}/extend/).
     */
    @Override
    public ValueHolder extendWave(Wave wave) {
        return waveClient.postRaw(wavePath(wave.safeId()) + "extend/", durationBody(wave));
    }

    /**
     * Starts an ended wave again with the same members (POST /waves/{id}/reuse/).
     */
    @Override
    public ValueHolder reuseWave(Wave wave) {
        return waveClient.postRaw(wavePath(wave.safeId()) + "reuse/", durationBody(wave));
    }

    /**
     * Sends the wave's fields (PATCH /waves/{id}/).
     */
    @Override
    public ValueHolder updateWave(Wave wave) {
        return waveClient.patch(wavePath(wave.safeId()), wave);
    }

    /**
     * Reads the wave again from the server (GET /waves/{id}/).
     */
    @Override
    public ValueHolder fetchWave(Wave wave) {
        return waveClient.get(wavePath(wave.safeId()));
    }

    /**
     * Leaves the wave (POST /waves/{id}/leave/); WaveLoader then drops its chat here.
     */
    @Override
    public ValueHolder leaveWave(long id) {
        return waveClient.post(wavePath(id) + "leave/", null);
    }

    @Override
    public ValueHolder getWave(long remoteWaveId) {
        return waveClient.get(wavePath(remoteWaveId));
    }

    /**
     * The waves, chats and contacts of the main list (GET /waves/).
     */
    @Override
    public ValueHolder fetchWaves() {
        return contactsClient.get("/waves/");
    }

    @Override
    public ValueHolder editGroupMembers(long remoteWaveId, EditGroupMembersRequest editGroupMembersRequest) {
        return waveClient.postEntity(wavePath(remoteWaveId) + "edit_members/", editGroupMembersRequest,
                new JsonMapper<>(EditGroupMembersRequest.class));
    }

    @Override
    public ValueHolder editGroupName(long remoteWaveId, EditGroupNameRequest editGroupNameRequest) {
        return waveClient.patchWithMapper(wavePath(remoteWaveId), editGroupNameRequest,
                new JsonMapper<>(EditGroupNameRequest.class));
    }

    @Override
    public ValueHolder setMeetingPoint(long remoteWaveId, MeetingPoint meetingPoint) {
        return waveClient.patchWithMapper(wavePath(remoteWaveId), meetingPoint, new JsonMapper<>(MeetingPoint.class));
    }

    @Override
    public ValueHolder updateMeetingPoint(long remoteWaveId, MeetingPoint meetingPoint) {
        // No point removes the wave's meeting point (DELETE /waves/{id}/meeting_point/).
        if (meetingPoint == null) {
            return waveClient.delete(wavePath(remoteWaveId) + "meeting_point/");
        }
        return waveClient.patchWithMapper(wavePath(remoteWaveId), meetingPoint, new JsonMapper<>(MeetingPoint.class));
    }

    // ---- server: one-way location link --------------------------------------------------------

    /**
     * Creates a link (POST /unidirectional/); the server answers 201.
     */
    @Override
    public ValueHolder createUnidirectional(Unidirectional unidirectional) {
        return unidirectionalClient.post("/unidirectional/", unidirectional);
    }

    /**
     * Stops the link (POST /unidirectional/{id}/stop/).
     */
    @Override
    public ValueHolder stopUnidirectional(Unidirectional unidirectional) {
        return unidirectionalClient.post("/unidirectional/" + unidirectional.getId() + "/stop/", null);
    }

    /**
     * Sends the link's new duration (PATCH /unidirectional/{id}/).
     */
    @Override
    public ValueHolder updateUnidirectional(Unidirectional unidirectional) {
        return unidirectionalClient.patch("/unidirectional/" + unidirectional.getId() + "/", unidirectional);
    }

    // ---- local: wave and wave_member tables ---------------------------------------------------

    @Override
    public void saveWave(Wave wave) {
        if (wave == null) {
            logger.warn(TAG, "No wave to save", null);
            return;
        }
        waveDB.save(wave);
    }

    @Override
    public void clearWaves() {
        waveDB.deleteAllWaves();
        waveMemberDB.deleteAllWaveMembers();
        synchronized (chatIdByWave) {
            chatIdByWave.clear();
        }
    }

    /**
     * Asks the server to wake the other members' apps (POST /waves/{id}/wake_up/); the map calls
     * it every 50 s through WakeUpTask. The answer is not used.
     */
    @Override
    public void sendWakeUp(long remoteWaveId) {
        waveClient.post(wavePath(remoteWaveId) + "wake_up/", null);
    }

    @Override
    public void removeLocalWave(long remoteWaveId) {
        waveDB.deleteWaveInDB(remoteWaveId);
        waveMemberDB.deleteWaveMembersInDB(remoteWaveId);
    }

    @Override
    public void linkWaveToChat(long remoteWaveId, long chatId) {
        synchronized (chatIdByWave) {
            chatIdByWave.put(remoteWaveId, chatId);
        }
    }

    /**
     * The chat linked to the wave, else the chat of the stored wave; null when neither is known.
     */
    @Override
    public Long getChatIdOfWave(long remoteWaveId) {
        synchronized (chatIdByWave) {
            Long chatId = chatIdByWave.get(remoteWaveId);
            if (chatId != null) {
                return chatId;
            }
        }
        Wave wave = waveDB.get(remoteWaveId);
        return wave == null ? null : wave.getChatId();
    }

    /**
     * How many stored waves use this chat; 0 means the chat has no wave.
     */
    @Override
    public long countWavesWithChatId(@NonNull String chatId) {
        return waveDB.getNumWavesWithChatId(chatId);
    }

    @Nullable
    @Override
    public Wave findWaveById(long waveId) {
        return waveDB.get(waveId);
    }

    @Override
    public int getActiveWaveCount() {
        return waveDB.getActiveWaves().size();
    }

    @Override
    public List<Wave> getActiveWaves() {
        return waveDB.getActiveWaves();
    }

    @Override
    public List<Wave> getStoredWaves() {
        return waveDB.getAllWaves();
    }

    @Override
    public Wave getCurrentWave() {
        return waveDB.getTheLongestActiveWave();
    }

    // ---- local: the one-way link --------------------------------------------------------------

    @Override
    public void saveUnidirectional(Unidirectional unidirectional) {
        settings.setUnidirectional(unidirectional);
    }

    @NonNull
    @Override
    public Unidirectional getUnidirectional() {
        return settings.getUnidirectional();
    }
}
