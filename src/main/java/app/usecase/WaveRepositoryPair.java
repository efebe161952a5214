/*
 * Pairs a WaveDataSource with a ContactChatStore; UpdateWaveTask reaches the WaveDataSource
 * through remote.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.chat.ContactChatStore;

public class WaveRepositoryPair {

    public WaveDataSource remote;
    public ContactChatStore cache;
    public WaveRepositoryPair(WaveDataSource remote, ContactChatStore cache) {
        this.remote = remote;
        this.cache = cache;
    }
}
