/*
 * Runnable that withdraws a wave request through the owner's remote WaveDataSource. On status 200
 * it saves the returned wave and reports it; any other status fails with a WaveErrors carrying
 * that code.
 */
package app.usecase;

import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

public class UpdateWaveTask implements Runnable {

    public final Wave wave;
    public final ResultCallback callback;
    public final WaveRepositoryPair owner;

    public UpdateWaveTask(WaveRepositoryPair owner, Wave wave, ResultCallback callback) {
        this.owner = owner;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Wave> response = owner.remote.withdrawWaveRequest(wave);
        if (response != null && response.getFlags() == 200) {
            owner.remote.saveWave(response.value);
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
