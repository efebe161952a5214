/*
 * Entry point for creating waves. It holds the services and settings that CreateWaveTask reads,
 * and starts that task on a new thread. The own user id is read once at construction. create wraps
 * a single member id in a new list and leaves the name null. createInternal takes a full list,
 * which the task may extend with the own id.
 */
package app.usecase;

import androidx.annotation.NonNull;
import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.core.UserSettings;
import app.core.AppPreferences;
import app.core2.WaveHelper;
import app.callback.ResultCallback;
import app.logging.Logger2;
import com.obvovo.data.entity.Wave;

import java.util.ArrayList;

public class WaveCreationUseCase {
    public final WaveDataSource waveService;
    public final WaveHelper localStore;
    public WaveRepository chatService;
    public long userId;
    @NonNull
    public final Logger2 logger;
    public UserSettings preferences;

    public WaveCreationUseCase(WaveDataSource waveService, WaveHelper localStore,
                               WaveRepository chatService, UserSettings session,
                               @NonNull Logger2 logger) {
        this.logger = logger;
        this.waveService = waveService;
        this.localStore = localStore;
        this.chatService = chatService;
        // The cast requires the settings object to be an AppPreferences; any other UserSettings
        // throws ClassCastException.
        this.userId = ((AppPreferences)session).getOwnUserId();
        this.preferences = session;
    }

    /**
     * The parameter named name is used as a member id. For example, create(7L, 12L, 1L, cb) sends
     * members [7], target 12, method 1 and no name.
     */
    public void create(Long name,
                       Long id,
                       long method, ResultCallback<Wave> callback) {
        ArrayList<Long> memberIds = new ArrayList<>();
        memberIds.add(name);
        createInternal(null, memberIds, id, method, callback);
    }

    public final void createInternal(String name, ArrayList<Long> memberIds,
                                Long target, long method, ResultCallback<Wave> callback) {
        new Thread(new CreateWaveTask(this, name, memberIds, target, method, callback)).start();
    }

}
