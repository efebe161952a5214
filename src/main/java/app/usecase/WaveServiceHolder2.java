/*
 * Holds the wave data source that WaveFetchTask uses to stop and save waves.
 */
package app.usecase;

import app.chat.WaveDataSource;

public class WaveServiceHolder2 {
    public WaveDataSource waveService;

    public WaveServiceHolder2(WaveDataSource waveService) {
        this.waveService = waveService;
    }
}
