/*
 * Passes the store's getWaveTypeUsers result straight to onSuccess when run. There is no failure
 * path, so any exception propagates out of run.
 */
package app.usecase;

import app.callback.ResultCallback;

public class OwnUserTask implements Runnable {
    public final StoreHolder storeHolder;
    public final ResultCallback callback;
    public OwnUserTask(StoreHolder storeHolder, ResultCallback callback) {
        this.storeHolder = storeHolder;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        callback.onSuccess(storeHolder.store.getWaveTypeUsers());
    }
}
