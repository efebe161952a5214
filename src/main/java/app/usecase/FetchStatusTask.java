/*
 * Runs a health check through the service held by StatusServiceHolder and reports the result. A
 * 200 reply passes the status code itself, 200, to onSuccess. Any other code, or 0 when no
 * response came back, goes to onFailure.
 */
package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class FetchStatusTask implements Runnable {
    public final StatusServiceHolder owner;
    public final ResultCallback callback;

    public FetchStatusTask(StatusServiceHolder owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ValueHolder response = owner.service.getHealthCheck();
        if(response != null && response.getFlags() == 200) {
            callback.onSuccess(response.getFlags());
        } else {
            callback.onFailure(new WaveErrors(response != null ? response.getFlags() : 0));
        }
    }
}
