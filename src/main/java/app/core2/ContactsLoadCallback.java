/*
 * Handles the result of loading WaveContacts for an AppDataWiper. On success it hands the contacts
 * to SignInRunnable on the main thread, through a Handler on the context's main looper. On failure
 * it stores 0 as the last app version and lets the host start geocoding.
 */
package app.core2;

import android.os.Handler;

import com.obvovo.data.entity.WaveContacts;

import app.callback.ResultCallback;
import app.presenter.LocationLookupStarter;

public class ContactsLoadCallback implements ResultCallback {
    public final AppDataWiper syncer;

    public ContactsLoadCallback(AppDataWiper syncer) {
        this.syncer = syncer;
    }

    @Override public void onSuccess(Object value) {
        WaveContacts waveContacts = (WaveContacts) value;
        new Handler(syncer.context.getMainLooper()).post(new SignInRunnable(syncer, waveContacts));
    }

    @Override public void onFailure(Throwable t) {
        syncer.session.setLastAppVersion(0);

        // Let the host continue
        ((LocationLookupStarter) syncer.host).startGeocoding();
    }
}
