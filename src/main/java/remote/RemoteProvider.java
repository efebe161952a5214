/*
 * Abstract source of a FirebaseController, fetched on the UI thread and allowed to throw
 * RemoteException.
 */
package remote;

import android.os.RemoteException;

import androidx.annotation.UiThread;

import controller.FirebaseController;

public abstract class RemoteProvider {
    @UiThread
    public abstract FirebaseController getRemoteInterface() throws RemoteException;
}
