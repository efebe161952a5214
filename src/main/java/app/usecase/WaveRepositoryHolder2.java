/*
 * Pairs the wave data source with the local WaveHelper. WaveUpdateTask pushes the meeting point
 * through it before fetching a wave.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.core2.WaveHelper;

public class WaveRepositoryHolder2 {
    public final WaveDataSource waveService;
    public final WaveHelper localStore;

    public WaveRepositoryHolder2(WaveDataSource waveService, WaveHelper localStore) {
        this.waveService = waveService;
        this.localStore = localStore;
    }
}
