/*
 * Removes a single wave, chosen at construction, from local storage through the context's
 * WaveDataSource when run.
 */
package app.usecase;

public class WaveDeleteTask implements Runnable {

    public final WakeUpContext owner;
    public final long waveId;

    public WaveDeleteTask(WakeUpContext wakeUpContext, long waveId) {
        this.owner = wakeUpContext;
        this.waveId = waveId;
    }

    @Override
    public void run() {
        owner.waves.removeLocalWave(waveId);
    }
}
