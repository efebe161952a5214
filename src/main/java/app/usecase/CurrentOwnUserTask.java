package app.usecase;

import app.callback.ResultCallback;

/**
 * Runnable that passes the phone contacts who are not on Wave to onSuccess. It has no failure
 * path.
 */
public class CurrentOwnUserTask implements Runnable {
    public final StoreHolder storeHolder;
    public final ResultCallback callback;
    public CurrentOwnUserTask(StoreHolder storeHolder, ResultCallback callback) {
        this.storeHolder = storeHolder;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        callback.onSuccess(storeHolder.store.getWaveUsers());
    }
}
