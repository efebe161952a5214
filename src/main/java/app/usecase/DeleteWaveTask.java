package app.usecase;

import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

/**
 * Sends the wave through declineWave. On 200 it saves and reports the returned wave; any other
 * status becomes a WaveErrors.
 */
public class DeleteWaveTask implements Runnable {

    public final Wave wave;

    public final ResultCallback callback;
    public final WaveCacheUpdater owner;

    public DeleteWaveTask(WaveCacheUpdater owner, Wave wave, ResultCallback callback) {
        this.owner = owner;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Wave> response = owner.repository.declineWave(wave);
        if (response != null && response.getFlags() == 200) {
            owner.repository.saveWave(response.value);
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
