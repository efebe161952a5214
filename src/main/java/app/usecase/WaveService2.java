/*
 * Reads waves from a WaveDataSource in one of three ways: directly on the caller's thread, on a
 * background thread with the result posted back to the main thread, or by fetching one. The fetch
 * path logs the wave if some value is null, saves it and copies each member's last location from
 * the local user store. All background work runs through the AppExecutor.
 */
package app.usecase;

import androidx.annotation.NonNull;

import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.usesCase.error.WaveErrors;

import java.util.List;

import app.callback.ResultCallback;
import app.chat.UserLocalStore;
import app.chat.WaveDataSource;
import app.concurrent.AppExecutor;
import app.dialog.CurrentUserListener;
import app.logging.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import network.ValueHolder;

public class WaveService2 {

    @NonNull
    public final WaveDataSource local;

    @NonNull
    public final UserLocalStore remote;

    @NonNull
    public final Logger2 fileStore;

    @NonNull
    public final AppExecutor executor;

    public WaveService2(     @NonNull WaveDataSource local,
                             @NonNull UserLocalStore remote,
                             @NonNull Logger2 fileStore,
                             @NonNull AppExecutor executor) {
            this.local = local;
            this.remote = remote;
            this.fileStore = fileStore;
            this.executor = executor;
        }

    public Wave getWave(long chatId) {
            return local.findWaveById(chatId);
    }

    public void loadWaveAsync(long waveId, @NonNull final ResultCallback<Wave> callback) {
        executor.executeOffMainThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                final Wave wave = local.findWaveById(waveId);
                // The lookup runs off the main thread, and the result is handed to
                // CurrentUserListener on the main thread.
                executor.runOnMainThread(new CurrentUserListener(wave, callback));
                return Unit.INSTANCE;
            }
        });
    }

    public void fetchWave(long waveId, ResultCallback<Wave> callback) {
        executor.executeOffMainThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ValueHolder<Wave> response = local.getWave(waveId);
                if (response != null && response.getFlags() == 200) {
                    final Wave input = response.value;
                    if (input.someSensibleValueIsNull()) {
                        // An incomplete wave is only logged, not rejected; it is still saved and
                        // reported.
                        fileStore.error("GetWaveUseCase", input.toString(), new IllegalAccessException());
                    }
                    // The wave is saved before member locations are filled in below.
                    local.saveWave(input);
                    final List<WaveMember> members = input.getWaveMembers();
                    for (int idx = 0; idx < members.size(); idx++) {
                        // Each member's user is looked up by msisdn, and its last location and
                        // update time are copied onto the fetched user, so response.value carries
                        // the local location data.
                        final User user = remote.getByMsisdn(members.get(idx).getUser().getMsisdn());
                        members.get(idx).getUser().setLastLocation(user.getLastLocation());
                        members.get(idx).getUser().setLastLocationUpdateAt(user.getLastLocationUpdateAt());
                    }
                    // fetchWave's callback runs on the executor's background thread, unlike
                    // loadWaveAsync, which posts to the main thread.
                    callback.onSuccess(response.value);
                } else {
                    callback.onFailure(new WaveErrors(response.getFlags()));
                }
                return Unit.INSTANCE;
            }
        });
    }
}
