/*
 * Holds a local WaveStore and a remote WaveDataSource together so tasks such as the unidirectional
 * fetch can reach both.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.core.WaveStore;

public class DataSources {
    public WaveStore localStore;
    public WaveDataSource remoteStore;


    public DataSources(WaveStore waveStore, WaveDataSource waveDataStore) {
        this.localStore = waveStore;
        this.remoteStore = waveDataStore;
    }
}
