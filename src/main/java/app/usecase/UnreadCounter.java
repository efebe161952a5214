/*
 * Holds a WaveDataSource for count; the number comes from getActiveWaveCount, not from any unread
 * tally kept here.
 */
package app.usecase;

import app.chat.WaveDataSource;

/**
 * count forwards getActiveWaveCount without any caching.
 */
public class UnreadCounter {

    public WaveDataSource repository;
    public UnreadCounter(WaveDataSource repository) {
        this.repository = repository;
    }

    public int count() {
        return repository.getActiveWaveCount();
    }
}
