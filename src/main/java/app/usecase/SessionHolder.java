/*
 * Groups a WaveStore session with a wave data source in two public, reassignable fields.
 */
package app.usecase;

import app.chat.WaveDataSource;
import app.core.WaveStore;

public class SessionHolder {
    public WaveStore session;
    public WaveDataSource repository;

    public SessionHolder(WaveStore session, WaveDataSource repository) {
        this.session = session;
        this.repository = repository;
    }

}
