package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class WaveUpdateTask implements Runnable {

    public final WaveRepositoryHolder2 owner;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveUpdateTask(WaveRepositoryHolder2 waveRepositoryHolder, Wave wave, ResultCallback callback) {
        this.owner = waveRepositoryHolder;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The local push runs before the fetch call, so it takes effect even if the request
        // fails.
        owner.localStore.pushMeetingPoint();
        final ValueHolder response = owner.waveService.fetchWave(wave);
        if (response != null && response.getFlags() == 200) {
            // The server's returned wave is saved and passed to the callback.
            owner.waveService.saveWave((Wave) response.value);
            callback.onSuccess((Wave) response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
