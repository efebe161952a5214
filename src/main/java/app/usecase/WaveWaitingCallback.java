/*
 * Handles the start result for a reused WAITING wave. A failed start reports the wave at once, and
 * a successful one goes on to finish it through the same repository.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.WaveRepository;
import com.obvovo.data.entity.Wave;

public class WaveWaitingCallback implements WaveRepository.WaveCallback {

    public final WaveSyncContext syncContext;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveWaitingCallback(WaveSyncContext syncContext, Wave wave, ResultCallback callback) {
        this.syncContext = syncContext;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void onError() {
        callback.onSuccess(wave);
    }

    @Override
    public void onSuccess() {
        // The finish outcome is ignored. The callback gets the same wave either way, so the caller
        // always sees success.
        syncContext.waveRepository.finishWave(wave.safeId(), new WaveRepository.WaveCallback() {
            @Override
            public void onError() {
                callback.onSuccess(wave);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(wave);
            }
        });
    }
}
