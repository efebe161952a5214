/*
 * Pairs the wave data source with the local WaveHelper, so LeaveWaveTask can push the meeting
 * point before accepting a wave request.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.core2.WaveHelper;

public class WaveRepositoryHolder {
    public final WaveDataSource waveService;
    public final WaveHelper localStore;

    public WaveRepositoryHolder(WaveDataSource waveService, WaveHelper localStore) {
        this.waveService = waveService;
        this.localStore = localStore;
    }
}
