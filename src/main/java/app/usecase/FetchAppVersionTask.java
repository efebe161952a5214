package app.usecase;

import com.obvovo.data.entity.AppVersion;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

/**
 * Fetches an AppVersion through getLatestAppVersion and reports it on 200. Other statuses go to
 * onFailure with their code, and nothing is stored.
 */
public class FetchAppVersionTask implements Runnable {

    public final ResultCallback callback;
    public final AppVersionChecker owner;

    public FetchAppVersionTask(AppVersionChecker owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        @SuppressWarnings("unchecked")
        ValueHolder<AppVersion> response = (ValueHolder<AppVersion>) owner.repository.getLatestAppVersion();
        if (response != null && response.getFlags() == 200) {
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response != null ? response.getFlags() : -1));
        }
    }
}
