/*
 * Pushes the local meeting point, then creates a Unidirectional on the server and saves the one
 * the server returned. Only 201 counts as success here, so a 200 reply reaches onFailure with code
 * 200. The wave creation tasks differ: they accept both 200 and 201.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class UnidirectionalCreateTask implements Runnable {
    public final LocalStoreHolder owner;
    public final Unidirectional unidirectional;
    public final ResultCallback callback;

    public UnidirectionalCreateTask(LocalStoreHolder localStore,
                             Unidirectional unidirectional,
                             ResultCallback callback) {
        this.owner = localStore;
        this.unidirectional = unidirectional;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs before the server call, so it takes effect even when creation fails.
        owner.localStore.pushMeetingPoint();
        final ValueHolder response = owner.waveService.createUnidirectional(unidirectional);
        if (response != null && response.getFlags() == 201) {
            owner.waveService.saveUnidirectional((Unidirectional) response.value);
            callback.onSuccess((Unidirectional) response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
