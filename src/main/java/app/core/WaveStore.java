/*
 * Declares the operations on the stored Wave collection: bulk load, sync and upload, single-wave
 * insert, update, removal and mark-read, batch add, replace and delete by id, and onStart/onStop
 * hooks. Only four methods carry a threading annotation.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.obvovo.data.entity.Wave;

import java.util.ArrayList;

/**
 * Operations on stored waves.
 */
public interface WaveStore {

    @WorkerThread
    void loadAll();

    void resetStore();

    void clearCache();

    void addWaves(ArrayList<Wave> waves);

    void clearAll();

    void refresh();

    @WorkerThread
    void uploadWave(@NonNull String owner, @NonNull String wave, @NonNull String caption, @NonNull String unit, int payload);

    void onStart();

    void onStop();

    void replaceWaves(ArrayList<Wave> toAdd, ArrayList<String> ids);

    void updateWave(Wave wave);

    void markRead(Wave wave);

    void insertPhoto(@NonNull String mediaId, @NonNull String owner, @NonNull String voiceType);

    void insertWave(Wave wave);

    void removeWave(@NonNull String waveId);

    @WorkerThread
    void syncAll();

    @WorkerThread
    void uploadFile(@NonNull String path, @NonNull String type, @NonNull String label);

    void saveDraft(@NonNull String path, @NonNull String type, @NonNull String label);

    void removeById(@NonNull String waveId);

    void deleteWaves(@NonNull ArrayList<String> ids);
}
