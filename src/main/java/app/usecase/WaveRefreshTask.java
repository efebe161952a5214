package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Runnable that pushes a meeting point, then joins the wave through the data source and reports
 * the result to the callback.
 */
public class WaveRefreshTask implements Runnable {
    public final TaskContext context;
    public final Wave wave;
    public final ResultCallback callback;

    public WaveRefreshTask(TaskContext context, Wave wave, ResultCallback callback) {
        this.context = context;
        this.wave = wave;
        this.callback = callback;

    }

    @Override
    public void run() {
        context.waveHelper.pushMeetingPoint();
        ValueHolder valueHolder = context.waveDataSource.joinWave(wave);
        if (valueHolder != null && valueHolder.getFlags() == 200) {
            // The returned wave is saved before the callback runs, so the stored copy is already
            // updated when onSuccess fires.
            context.waveDataSource.saveWave((Wave) valueHolder.value);
            callback.onSuccess((Wave) valueHolder.value);
        } else {
            callback.onFailure(new WaveErrors(valueHolder != null ? valueHolder.getFlags() : 0));
        }
    }

}
