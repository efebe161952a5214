/*
 * Bundles the data source, wave repository, user settings, clock and logger shared by the wake-up
 * and delete tasks. The waves, contacts and logger fields are final, while session and clock may
 * be reassigned after construction.
 */
package app.usecase;

import androidx.annotation.NonNull;
import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.core.UserSettings;
import app.core.WaveFormatter;
import app.logging.Logger2;

public class WakeUpContext {

    public final WaveDataSource waves;
    public final WaveRepository contacts;
    public UserSettings session;
    public WaveFormatter clock;

    @NonNull
    public final Logger2 logger;

    public WakeUpContext(WaveDataSource waves, WaveRepository contacts, UserSettings session, WaveFormatter clock, @NonNull Logger2 logger) {
        this.waves = waves;
        this.contacts = contacts;
        this.session = session;
        this.clock = clock;
        this.logger = logger;
    }
}
