/*
 * Turns each Firebase user snapshot into a position update. A non-null snapshot records its
 * msisdn. If the static map handler is set and both msisdn and timestamp are present, they are
 * forwarded to it with the point. An InviteFunction with the user and point is then posted to the
 * main thread through the owner's dispatcher.
 */
package app.chat2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obvovo.data.entity.FirebaseUser;
import com.obvovo.data.entity.GeoPoint;

import app.presenter.InviteFunction;
import app.presenter.MapEventHandler;

public class FirebaseUserListener implements ValueEventListener {

    public final FirebaseClient owner;
    /**
     * The msisdn of the last position received, for telling the map when the member leaves.
     */
    public String lastMsisdn;

    public FirebaseUserListener(FirebaseClient owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        FirebaseUser user = snapshot.getValue(FirebaseUser.class);
        // getValue yields null when the snapshot holds no data, and then the update is ignored.
        if (user != null) {
            GeoPoint point = new GeoPoint(user.getLatitude(), user.getLongitude(), user.getRadius());
            // This is stored before the null checks, so a null msisdn also overwrites the previous
            // value.
            lastMsisdn = user.getMsisdn();
            if (FirebaseClient.mapEventHandler != null) {
                String msisdn = user.getMsisdn();
                String timestamp = user.getTimestamp();
                if (msisdn == null || timestamp == null) {
                    owner.logger.logWarning("WaveFirebase", new StringBuilder("New position but FirebaseUser ").append(snapshot.getKey()).append(" has null values msisdn '").append(msisdn).append("' or timestamp '").append(timestamp).append("' in ").append(user.toString()).toString(), (Throwable) null);
                } else {
                    ((MapEventHandler) FirebaseClient.mapEventHandler).onLocationUpdate(msisdn, point, timestamp);
                }
            }
            // Runs even when the map handler is absent or the warning path was taken.
            owner.dispatcher.runOnMainThread(new InviteFunction(this, user, point));
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
