/*
 * Pushes the local meeting point and then accepts the given wave request on the server. On a 200
 * reply it saves the wave the server returned and passes it to onSuccess; otherwise it passes the
 * status to onFailure. The push comes before the server call, so it is not undone when the accept
 * fails.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class LeaveWaveTask implements Runnable {

    public final WaveRepositoryHolder owner;
    public final Wave wave;
    public final ResultCallback callback;

    public LeaveWaveTask(WaveRepositoryHolder waveRepositoryHolder, Wave wave, ResultCallback callback) {
        this.owner = waveRepositoryHolder;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.localStore.pushMeetingPoint();
        final ValueHolder response = owner.waveService.acceptWaveRequest(wave);
        if(response != null && response.getFlags() == 200) {
            owner.waveService.saveWave((Wave) response.value);
            callback.onSuccess((Wave) response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
