package app.chat2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obvovo.data.entity.GeoPoint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.concurrent.AppExecutor;
import app.concurrent.DefaultAppExecutor;
import app.core.WaveFormatter;
import app.di.AppComponent;
import app.logging.Logger2;
import app.realtime.UserLocationTracker;

/**
 * The waves side of the Firebase Realtime Database. Each wave the user takes part in has one
 * WaveReference on waves/&lt;wave node&gt;; it follows the wave's members there and, for each of
 * them, the position they share under users/&lt;user id&gt; (FirebaseUserListener). Positions are
 * handed to the map's handlers.
 */
public class FirebaseClient {

    public static FirebaseClient instance;

    /**
     * Set by the map screen while it shows a wave; cleared when it goes away.
     */
    @Nullable
    public static Object activeListener;
    @Nullable
    public static UserLocationTracker.LocationListener mapEventHandler;
    /**
     * Receives the positions of members (and of members who join).
     */
    @Nullable
    public static UserLocationTracker.LocationListener memberAddedHandler;
    /**
     * Receives a null position for a member who left the wave.
     */
    @Nullable
    public static UserLocationTracker.LocationListener memberRemovedHandler;

    public final Object lock = new Object();
    public final Map<String, WaveReference> waveReferences = new HashMap<>();
    @NonNull
    public final Logger2 logger;
    @NonNull
    public final AppExecutor dispatcher;
    @NonNull
    public final WaveFormatter durationFormatter;
    /**
     * Members' positions go on to the current member handler of the map.
     */
    public final UserLocationTracker.LocationListener locationListener = new UserLocationTracker.LocationListener() {
        @Override
        public void onLocationUpdate(String msisdn, GeoPoint geoPoint, String timestamp) {
            UserLocationTracker.LocationListener handler = memberAddedHandler;
            // A user node without an msisdn (the own node holds only the position) names no member.
            if (handler != null && msisdn != null) {
                handler.onLocationUpdate(msisdn, geoPoint, timestamp);
            }
        }
    };

    public FirebaseClient(@NonNull Logger2 logger, @NonNull AppExecutor dispatcher, @NonNull WaveFormatter durationFormatter) {
        this.logger = logger;
        this.dispatcher = dispatcher;
        this.durationFormatter = durationFormatter;
    }

    @NonNull
    public static synchronized FirebaseClient getInstance() {
        if (instance == null) {
            AppComponent component = AppComponent.getInstance();
            instance = new FirebaseClient(component.getFileCache(), DefaultAppExecutor.Companion.getInstance(), component.getDispatcher());
        }
        return instance;
    }

    /**
     * A copy of the ids of the waves followed now.
     */
    @NonNull
    public HashSet<String> getWaveReferenceIds() {
        synchronized (lock) {
            return new HashSet<>(waveReferences.keySet());
        }
    }

    /**
     * Writes the user's own position under users/&lt;id&gt;, leaving the user's other fields as
     * they are.
     */
    public void overwriteUser(long userId, String msisdn, GeoPoint position, String snippet) {
        Map<String, Object> update = new HashMap<>();
        update.put("msisdn", msisdn);
        update.put("latitude", position.getLatitude());
        update.put("longitude", position.getLongitude());
        update.put("radius", position.getRadius());
        update.put("timestamp", snippet);
        FirebaseDatabase.getInstance().getReference("users").child(String.valueOf(userId)).updateChildren(update);
    }

    /**
     * One followed wave: waves/&lt;waveReferenceId&gt; and a position listener per member.
     */
    public class WaveReference {
        public final DatabaseReference reference;
        public final HashMap<String, FirebaseUserListener> userListeners = new HashMap<>();
        public final ChildEventListener membersListener;

        public WaveReference(String waveReferenceId) {
            reference = FirebaseDatabase.getInstance().getReference("waves").child(waveReferenceId);
            membersListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    follow(snapshot.getKey());
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    unfollow(snapshot.getKey());
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    logger.warn("WaveFirebase", "Members of " + reference.getKey() + " cancelled: " + error.getMessage(), null);
                }
            };
            reference.child("users").addChildEventListener(membersListener);
        }

        public final synchronized void follow(String userId) {
            if (userId != null && !userListeners.containsKey(userId)) {
                FirebaseUserListener listener = new FirebaseUserListener(FirebaseClient.this);
                userListeners.put(userId, listener);
                FirebaseDatabase.getInstance().getReference("users").child(userId).addValueEventListener(listener);
            }
        }

        public final synchronized void unfollow(String userId) {
            FirebaseUserListener listener = userListeners.remove(userId);
            if (listener != null) {
                FirebaseDatabase.getInstance().getReference("users").child(userId).removeEventListener(listener);
                String msisdn = listener.lastMsisdn;
                UserLocationTracker.LocationListener handler = memberRemovedHandler;
                if (msisdn != null && handler != null) {
                    dispatcher.runOnMainThread(() -> {
                        handler.onLocationUpdate(msisdn, null, null);
                        return kotlin.Unit.INSTANCE;
                    });
                }
            }
        }

        /**
         * Stops following the wave and all its members.
         */
        public final synchronized void release() {
            reference.child("users").removeEventListener(membersListener);
            for (Map.Entry<String, FirebaseUserListener> entry : userListeners.entrySet()) {
                FirebaseDatabase.getInstance().getReference("users").child(entry.getKey()).removeEventListener(entry.getValue());
            }
            userListeners.clear();
        }
    }
}
