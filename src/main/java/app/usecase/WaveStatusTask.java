/*
 * Runs the reuse call on the executing thread. It hands the WAITING case to WaveWaitingCallback,
 * which starts and finishes the returned wave before reporting it.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Reuses a wave and saves the result. When the given wave is WAITING, it also starts the wave
 * before reporting.
 */
public class WaveStatusTask implements Runnable {
    public final WaveSyncContext syncContext;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveStatusTask(WaveSyncContext syncContext, Wave wave, ResultCallback callback) {
        this.syncContext = syncContext;
        this.wave = wave;
        this.callback = callback;

    }

    @Override
    public void run() {
        ValueHolder valueHolder = syncContext.waveDataSource.reuseWave(wave);
        if (valueHolder != null && valueHolder.getFlags() == 200) {
            syncContext.waveDataSource.saveWave((Wave) valueHolder.value);
            // The state test uses the wave passed in, not the returned one. A null state counts as
            // not waiting, so the wave is reported at once.
            if (wave.getState() == null || wave.getState() != WaveStatus.WAITING) {
                callback.onSuccess((Wave) valueHolder.value);
                return;
            }
            // Uses the returned wave's safeId, and the callback carries that wave so it is
            // reported after the start and finish steps.
            syncContext.waveRepository.startWave(((Wave) valueHolder.value).safeId(), new WaveWaitingCallback(syncContext, (Wave) valueHolder.value, callback));
            return;
        }
        callback.onFailure(new WaveErrors(valueHolder.getFlags()));
    }
}
