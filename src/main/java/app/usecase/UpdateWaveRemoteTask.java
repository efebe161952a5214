package app.usecase;

import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

/**
 * Declines a wave remotely. On 200 it links the wave to its chat and reports the response; any
 * other status fails with that code.
 */
public class UpdateWaveRemoteTask implements Runnable {

    public final Wave wave;

    public final ResultCallback callback;
    public final WaveCacheUpdater owner;

    public UpdateWaveRemoteTask(WaveCacheUpdater owner, Wave wave, ResultCallback callback) {
        this.owner = owner;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Wave> response = owner.repository.declineWave(wave);
        if (response != null && response.getFlags() == 200) {
            // The link uses the ids of the request wave, not the ids of the response.
            owner.repository.linkWaveToChat(wave.safeId(), wave.getChatId());
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
