/*
 * Passes the contact source's getContacts result straight to onSuccess when run. It has no failure
 * path and does not touch any wave.
 */
package app.usecase;

import app.callback.ResultCallback;

public class WaveSuccessTask implements Runnable {
    public final ContactRepositoryHolder holder;
    public final ResultCallback callback;
    public WaveSuccessTask(ContactRepositoryHolder holder, ResultCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onSuccess(holder.contactSource.getContacts());
    }
}
