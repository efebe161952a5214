/*
 * Holds the wave data source that WaveSyncTask uses to update and save waves.
 */
package app.usecase;

import app.chat.WaveDataSource;

public class WaveServiceHolder {
    public WaveDataSource service;

    public WaveServiceHolder(WaveDataSource service) {
        this.service = service;
    }
}
