/*
 * Shares the wave data source and repository between WaveStatusTask and WaveWaitingCallback, which
 * reuse, save, start and finish waves.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.chat.WaveRepository;

public class WaveSyncContext {
    public WaveDataSource waveDataSource;
    public WaveRepository waveRepository;

    public WaveSyncContext(WaveDataSource waveDataSource, WaveRepository waveRepository) {
        this.waveDataSource = waveDataSource;
        this.waveRepository = waveRepository;
    }
}
