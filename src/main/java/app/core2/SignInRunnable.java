/*
 * Makes sure a Firebase user exists before syncing contacts through AppDataWiper.syncContacts,
 * then lets the host start geocoding. With no current user, it signs in anonymously and continues
 * in the completion listener. A failed sign-in, or a NullPointerException while starting it,
 * stores 0 as the last app version instead of syncing. Every branch ends by calling startGeocoding
 * on the host.
 */
package app.core2;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.obvovo.data.entity.WaveContacts;

import app.presenter.LocationLookupStarter;

public class SignInRunnable implements Runnable {
    public final AppDataWiper syncer;
    public final WaveContacts contacts;

    public SignInRunnable(AppDataWiper syncer, WaveContacts contacts) {
        this.syncer = syncer;
        this.contacts = contacts;
    }

    @Override public void run() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            try {
                FirebaseAuth.getInstance()
                        .signInAnonymously()
                        .addOnCompleteListener(
                                new OnCompleteListener<AuthResult>() {

                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        // On this path, startGeocoding waits for the sign-in to
                                        // complete, and then runs whether or not it succeeded.
                                        if (task.isSuccessful()) {
                                            AppDataWiper.syncContacts(syncer, contacts);
                                        } else {
                                            syncer.session.setLastAppVersion(0);
                                        }

                                        ((LocationLookupStarter) syncer.host).startGeocoding();
                                    }
                                });
            } catch (NullPointerException ex) {
                // The error is logged through prefsStore, then handled the same way as a failed
                // sign-in.
                syncer.prefsStore.error("MigrationHelper", ex.getMessage(), ex);
                syncer.session.setLastAppVersion(0);

                // Let the host continue
                ((LocationLookupStarter) syncer.host).startGeocoding();
            }
        } else {
            // An already signed-in user skips sign-in and syncs at once.
            AppDataWiper.syncContacts(syncer, contacts);

            // Let the host continue
            ((LocationLookupStarter) syncer.host).startGeocoding();
        }
    }
}
