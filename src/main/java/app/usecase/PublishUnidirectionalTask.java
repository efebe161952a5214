package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

/**
 * Stops a Unidirectional through the repository; any status but 200 is reported to onFailure with
 * that status.
 */
public class PublishUnidirectionalTask implements Runnable {
    public final SessionHolder owner;
    public final Unidirectional unidirectional;
    public final ResultCallback callback;

    public PublishUnidirectionalTask(SessionHolder owner, Unidirectional unidirectional, ResultCallback callback) {
        this.owner = owner;
        this.unidirectional = unidirectional;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Unidirectional> res = this.owner.repository.stopUnidirectional(unidirectional);

        if (res == null || res.getFlags() != 200) {
            callback.onFailure(new WaveErrors(res == null ? -1 : res.getFlags()));
            return;
        }
        owner.repository.saveUnidirectional(res.value);

        // The session is stopped only after a successful stop has been saved, and before the
        // caller hears of success.
        owner.session.onStop();

        callback.onSuccess(res.value);
    }
}
