/*
 * Pairs the wave data source with the local WaveHelper, so UnidirectionalCreateTask can push the
 * meeting point before calling the server.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.core2.WaveHelper;

public class LocalStoreHolder {
    public final WaveDataSource waveService;
    public final WaveHelper localStore;

    public LocalStoreHolder(WaveDataSource waveService, WaveHelper localStore) {
        this.waveService = waveService;
        this.localStore = localStore;
    }
}
