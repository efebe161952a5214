/*
 * Holds the WaveDataSource that the wave-decline tasks call through.
 */
package app.usecase;

import app.chat.WaveDataSource;

public class WaveCacheUpdater {

    public WaveDataSource repository;
    public WaveCacheUpdater(WaveDataSource repository) {
        this.repository = repository;
    }
}
