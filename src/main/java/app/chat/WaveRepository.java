/*
 * Declares wave operations: sending and answering wave requests; state, location, name and member
 * updates; and looking up the wave ids for a chat.
 */
package app.chat;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.WaveMember;

import java.util.List;

import app.callback.ResultCallback;

public interface WaveRepository {
    void sendWaveRequest(List<Long> wave_recipients, long activeChatId, WaveCallback callback);
    void updateLocation(Long waveId, GeoPoint point, String status);
    void updateWaveState(long waveId, long user_id, long state);
    void removeMember(long activeChatId, long waveId);
    void editWave(Long waveId, String authorMsisdn, double waveLat, double waveLon, float waveTtl, String waveName, String createdAt, String state, String duration);
    void deleteWave(Long authorMsisdn, String waveName);
    void updateWaveName(Long waveId, String authorMsisdn, String waveName);
    void acceptWave(long waveId, long memberId, WaveCallback callback);
    void startWave(long waveId, WaveCallback callback);
    void finishWave(long waveId, WaveCallback callback);
    void rejectWave(long waveId, long memberId, WaveCallback callback);
    void syncWaveMembers(List<WaveMember> payload, long waveId);

    /**
     * Reports only success or error, with no payload; getWaveIds uses ResultCallback instead so it
     * can deliver its list of ids.
     */
    interface WaveCallback {
        void onSuccess();
        void onError();
    }

    void getWaveIds(long chatId, ResultCallback<List<Long>> callback);
}
