package app.navigator;

import app.callback.ResultCallback;
import app.usecase.UseCaseDependencies;

/**
 * Ends the session: tells the server (POST /me/logout/), then clears the local waves, chats, users
 * and stored session. The callback gets true; it then signs out and goes back to the splash.
 */
public class SessionRefreshTask implements Runnable {

    public final UseCaseDependencies dependencies;
    public final ResultCallback<Boolean> callback;

    public SessionRefreshTask(UseCaseDependencies dependencies, ResultCallback<Boolean> callback) {
        this.dependencies = dependencies;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            dependencies.getSessionRepository().logOutOnServer();
            dependencies.getUserRepository().clearWaves();
            dependencies.getSettingsRepository().clearAll();
            dependencies.getDeviceRepository().deleteAll();
            dependencies.getChatRepository().clearAll();
            callback.onSuccess(true);
        } catch (RuntimeException e) {
            callback.onFailure(e);
        }
    }
}
