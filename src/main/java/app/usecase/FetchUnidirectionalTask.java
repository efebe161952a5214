/*
 * Sends a unidirectional update to the remote source. On a 200 status it clears the local store,
 * saves the returned value remotely and passes it to onSuccess.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class FetchUnidirectionalTask implements Runnable {
    public final DataSources owner;
    public final Unidirectional request;
    public final ResultCallback callback;

    public FetchUnidirectionalTask(DataSources owner, Unidirectional unidirectional, ResultCallback callback) {
        this.owner = owner;
        this.request = unidirectional;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Unidirectional> res = this.owner.remoteStore.updateUnidirectional(request);
        if (res == null || res.getFlags() != 200) {
            // A null result is reported with status 0, and any other non-200 reply with its own
            // status.
            callback.onFailure(new WaveErrors(res == null ? 0 : res.getFlags()));
            return;
        }

        owner.localStore.resetStore();
        owner.remoteStore.saveUnidirectional(res.value);
        callback.onSuccess(res.value);
    }
}
