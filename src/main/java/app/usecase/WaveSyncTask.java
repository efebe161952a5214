/*
 * Sends an updated wave to the server. On a 200 reply it saves the returned wave and passes it to
 * onSuccess; other codes go to onFailure. Before sending, the wave's member list is emptied in
 * place, so the caller's Wave object loses its member ids even if the update then fails.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class WaveSyncTask implements Runnable {
    public final WaveServiceHolder owner;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveSyncTask(WaveServiceHolder owner, Wave wave, ResultCallback callback) {
        this.owner = owner;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Members are not sent along with the update
        if(wave.getWaveMembersIds() != null && !wave.getWaveMembersIds().isEmpty()) {
            wave.getWaveMembersIds().clear();
        }
        final ValueHolder response = owner.service.updateWave(wave);
        if(response != null && response.getFlags() == 200) {
            owner.service.saveWave((Wave) response.value);
            callback.onSuccess((Wave) response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
