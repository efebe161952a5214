package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Extends a wave through the service. On a 200 reply the returned wave is saved before
 * onSuccess; any other status goes to onFailure.
 */
public class WaveUpdateTask2 implements Runnable {
    public final WaveServiceHolder owner;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveUpdateTask2(WaveServiceHolder service, Wave wave, ResultCallback callback) {
        this.owner = service;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Wave> res = this.owner.service.extendWave(this.wave);
        if (res == null || res.getFlags() != 200) {
            this.callback.onFailure(new WaveErrors(res == null ? 0 : res.getFlags()));
            return;
        }
        this.owner.service.saveWave(res.value);
        this.callback.onSuccess(res.value);
    }
}
