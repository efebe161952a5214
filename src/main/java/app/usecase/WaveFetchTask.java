/*
 * Stops the given wave on the server. On a 200 reply the returned wave is saved locally and passed
 * to onSuccess. Any other status goes to onFailure.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Unlike LeaveWaveTask (accept) and WaveUpdateTask (fetch), no local push happens before the
 * server call.
 */
public class WaveFetchTask implements Runnable {
    public final WaveServiceHolder2 owner;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveFetchTask(WaveServiceHolder2 owner, Wave wave, ResultCallback callback) {
        this.owner = owner;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ValueHolder response = owner.waveService.stopWave(wave);
        if (response != null && response.getFlags() == 200) {
            owner.waveService.saveWave((Wave) response.value);
            callback.onSuccess((Wave) response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }

}
