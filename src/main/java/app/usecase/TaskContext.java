/*
 * Pairs the wave data source and helper that WaveRefreshTask uses to push a meeting point and then
 * join a wave.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.core2.WaveHelper;

public class TaskContext {
    public final WaveDataSource waveDataSource;
    public final WaveHelper waveHelper;

    public TaskContext(WaveDataSource waveDataSource, WaveHelper waveHelper) {
        this.waveDataSource = waveDataSource;
        this.waveHelper = waveHelper;
    }
}
