/*
 * Reports the outcome of a contact upload for its owning ContactSyncTask: a failure is passed on
 * as the error, and a success as the size of the returned list.
 */
package app.core2;

import java.util.List;

import app.callback.ResultCallback;

public class ContactCountCallback implements ResultCallback {

    public final ContactSyncTask owner;

    public ContactCountCallback(ContactSyncTask owner) {
        this.owner = owner;
    }

    @Override public void onFailure(Throwable t) {
        ContactSyncTask.reportResult(owner, 0, t);
    }

    @Override public void onSuccess(Object value) {
        List users = (List) value;
        ContactSyncTask.reportResult(owner, users.size(), null);
    }
}
