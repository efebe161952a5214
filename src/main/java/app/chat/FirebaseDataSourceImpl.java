/*
 * Reads and writes the Firebase Realtime Database nodes behind waves and chats: wave membership
 * lives under "waves/<node>/users" as a map from user id to a presence value, chat membership
 * under "chats/<id>/users" as a list of ids, and profile fields under "users/<id>". Each method
 * either reads a node once with a single-value listener, often writing a changed copy back, or
 * writes or removes a node directly. Where a callback is passed, the result reaches it from the
 * database listener or task. The constructor loads the own user id off the main thread and then
 * opens userIdLock, so rejectWave and finishWave block until that id is set.
 */
package app.chat;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.obvovo.data.entity.FirebaseUser;
import com.obvovo.data.entity.FirebaseWaveUser;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;

import app.callback.ResultCallback;
import app.concurrent.AppExecutor;
import app.core.UserSettings;
import app.logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class FirebaseDataSourceImpl implements WaveRepository {

    @NonNull
    public final Logger2 logger;
    @NonNull
    public final AppExecutor appExecutor;
    /**
     * Starts with zero permits, so any acquire blocks until the constructor's background task
     * releases the single permit. Readers release it straight after acquiring, which keeps one
     * permit in circulation so later calls pass without waiting.
     */
    @NonNull
    public final Semaphore userIdLock = new Semaphore(0);
    /**
     * Written once by the constructor's background task before the release. Reading it only
     * between acquire and release makes that write visible to the calling thread.
     */
    public long currentUserId;

    public FirebaseDataSourceImpl(@NonNull UserSettings preferenceStore,
                                  @NonNull Logger2 logger,
                                  @NonNull AppExecutor appExecutor) {
        this.logger = logger;
        this.appExecutor = appExecutor;

        // The task is a Kotlin function, hence the Unit return. The constructor returns at once
        // without waiting for the id.
        appExecutor.executeOffMainThread(() -> {
            // Loads the signed-in user's id once and lets the waiting writers through.
            currentUserId = preferenceStore.getOwnUserId();
            userIdLock.release();
            return kotlin.Unit.INSTANCE;
        });
    }


    /**
     * Reads chats/<id>/users as a list, removes the first entry equal to structToRemove and writes
     * the list back. A missing node becomes an empty list, and an absent id leaves the list
     * unchanged. Example: [5, 9, 5] with structToRemove 5 becomes [9, 5]. onSuccess fires as soon
     * as the write is issued, without waiting for it to finish.
     */
    @Override
    public void acceptWave(long structToRemove, long id, WaveCallback callback) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("chats");
        DatabaseReference chatRef = database.child(String.valueOf(id));

        chatRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<Long> users = snapshot.getValue(new GenericTypeIndicator<List<Long>>() {});
                if (users == null){
                    users = new ArrayList<>();
                }
                // Boxing explicitly selects List.remove(Object), so the id is matched by value
                // rather than used as an index.
                users.remove(Long.valueOf(structToRemove));
                chatRef.child("users").setValue(users);
                callback.onSuccess();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                callback.onError();
            }
        });
    }

    /**
     * Returns the ids of wave users whose presence is exactly -1. Example: {"12": -1, "7": 0,
     * "abc": -1} yields [12]; "7" is skipped by presence, and "abc" is logged and dropped because
     * it is not a number.
     */
    @Override
    public void getWaveIds(long waveId, final ResultCallback<List<Long>> callback) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("waves");
        database.child(Wave.getWaveNodeFromWaveId(waveId)).child("users")
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    callback.onFailure(null);
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    List<Long> userIds = new ArrayList<>();

                    GenericTypeIndicator<HashMap<String, FirebaseWaveUser>> dataType = new GenericTypeIndicator<HashMap<String, FirebaseWaveUser>>() {};
                    try {
                        HashMap<String, FirebaseWaveUser> waveUsers = snapshot.getValue(dataType);
                        // A missing or empty users node falls through to onSuccess with an empty
                        // list rather than a failure.
                        if (waveUsers != null && waveUsers.size() > 0) {
                            Set<String> keys = waveUsers.keySet();
                            for (String key : keys) {
                                FirebaseWaveUser waveUser = waveUsers.get(key);
                                // Only users with presence -1 are collected
                                if (waveUser.getPresence() != -1L) continue;

                                try {
                                    // Keys must parse as long. A bad key costs only that entry,
                                    // not the whole result.
                                    userIds.add(Long.parseLong(key));
                                } catch (NumberFormatException e) {
                                    logger.logError("FirebaseControllerImpl", "Silenced error parsing userId '" + key + "'", null);
                                }
                            }
                        }
                        // Order follows HashMap iteration, not the order stored in the database.
                        callback.onSuccess(userIds);
                    }
                    catch (DatabaseException ex) {
                        // getValue throws this when the snapshot cannot be converted to the map
                        // type; no partial list is delivered then.
                        callback.onFailure(ex);
                    }
                }
            });
    }

    /**
     * Writes through the same single-entry path as removeMember, but with a caller-chosen
     * presence.
     */
    @Override
    public void updateWaveState(long waveId, long currentUserId, long presence) {
        writeWaveUserPresence(waveId, currentUserId, presence);
    }

    /**
     * Removes the own user's key from the wave's users. If at most one entry is left, the whole
     * wave node is deleted; otherwise the reduced map is written back. Example: {"3", "8"} with
     * own id 3 leaves {"8"}, size 1, so the wave is removed; with three users the remaining two
     * are written. The removed key comes from the id loaded in the constructor.
     */
    @Override
    public void rejectWave(long currentUserId, long waveId, WaveCallback callback) {
        final String userIdString;
        // Blocks until the constructor has loaded the id. Releasing right away passes the permit
        // on to the next caller.
        userIdLock.acquireUninterruptibly();
        {
            userIdString = String.valueOf(this.currentUserId);
        }
        userIdLock.release();
        // Results go to the passed callback; null is ignored.
        final WaveCallback resultCallback = callback;
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("waves");
        DatabaseReference waveRef = database.child(Wave.getWaveNodeFromWaveId(waveId));

        waveRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                GenericTypeIndicator<HashMap<String, FirebaseWaveUser>> dataType = new GenericTypeIndicator<HashMap<String, FirebaseWaveUser>>() {};
                try {
                    //Get users
                    HashMap<String, FirebaseWaveUser> users = snapshot.getValue(dataType);
                    if (users == null){
                        users = new HashMap<>();
                    }
                    if (users.get(userIdString) != null) {
                        users.remove(userIdString);
                    }
                    // The size check runs even when the own id was absent, so a wave holding only
                    // one other member is also deleted.
                    if (users.size() <= 1) {
                        waveRef.removeValue();
                    }
                    else {
                        waveRef.child("users").setValue(users);
                    }
                    // Success is reported once the writes are issued, not when they complete.
                    if (resultCallback != null)
                        resultCallback.onSuccess();
                } catch (DatabaseException ex) {
                    if (resultCallback != null)
                        resultCallback.onError();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (resultCallback != null)
                    resultCallback.onError();
            }
        });
    }

    /**
     * Presence 0 is written rather than deleting the entry. The user stays in the map, but
     * getWaveIds, which keeps only presence -1, no longer returns them.
     */
    @Override
    public void removeMember(long waveId, long userId) {
        writeWaveUserPresence(waveId, userId, 0);
    }

    /**
     * Deletes the whole wave node, members included. onSuccess runs on completion whether or not
     * the removal succeeded, and the callback must not be null.
     */
    @Override
    public void startWave(long waveId, final WaveCallback callback) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("waves");
        DatabaseReference waveRef = database.child(Wave.getWaveNodeFromWaveId(waveId));
        waveRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                callback.onSuccess();
            }
        });
    }


    /**
     * Replaces the chat's entire users list with userIds. The callback reflects the task's
     * outcome.
     */
    @Override
    public void sendWaveRequest(List<Long> userIds, long conversationId, WaveCallback callback) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("chats/" + conversationId);
        database.child("users")
            .setValue(userIds)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        callback.onSuccess();
                    }
                    else {
                        callback.onError();
                    }
                }
            });
    }

    /**
     * updateChildren merges only these four keys, so the user node's other fields are kept.
     */
    @Override
    public void updateLocation(Long userId, GeoPoint geoPoint, String timestamp) {
        DatabaseReference firebaseUsers = FirebaseDatabase.getInstance().getReference("users");
        HashMap<String, Object> update = new HashMap<>(3);
        update.put("latitude", geoPoint.getLatitude());
        update.put("longitude", geoPoint.getLongitude());
        update.put("radius", geoPoint.getRadius());
        update.put("timestamp", timestamp);

        logger.logInfo("FirebaseControllerImpl", "Updating firebase user " + userId + " with " + geoPoint);
        firebaseUsers.child(String.valueOf(userId)).updateChildren(update);
    }

    /**
     * Merges the push token and timestamp into the user node and leaves the location fields
     * untouched.
     */
    @Override
    public void updateWaveName(Long userId, String pushToken, String timestamp) {
        DatabaseReference firebaseUsers = FirebaseDatabase.getInstance().getReference("users");
        HashMap<String, Object> update = new HashMap<>(2);
        update.put("pushToken", pushToken);
        update.put("timestamp", timestamp);

        logger.logInfo("FirebaseControllerImpl", "Updating firebase push token for user " + userId);
        firebaseUsers.child(String.valueOf(userId)).updateChildren(update);
    }

    /**
     * setValue replaces the whole user node with the FirebaseUser, so any child not held by that
     * object is removed.
     */
    @Override
    public void editWave(Long userId, String pushToken, double latitude, double longitude, float radius, String eventTime, String eventLocation, String timestamp, String eventImage) {
        FirebaseUser firebaseUser = new FirebaseUser(pushToken, latitude, longitude, radius, eventTime, eventLocation, timestamp, eventImage);
        DatabaseReference firebaseUsersRef = FirebaseDatabase.getInstance().getReference("users");
        logger.logInfo("FirebaseControllerImpl", "Overwriting firebase user " + userId + " with " + firebaseUser.toString());
        firebaseUsersRef.child(String.valueOf(userId)).setValue(firebaseUser);
    }

    @Override
    public void deleteWave(Long userId, String timestamp) {
        DatabaseReference firebaseUsers = FirebaseDatabase.getInstance().getReference("users");
        HashMap<String, Object> update = new HashMap<>(1);
        // A null value in updateChildren deletes the pushToken child while leaving the rest of the
        // node.
        update.put("pushToken", null);

        logger.logInfo("FirebaseControllerImpl", "Clearing firebase push token for user " + userId);
        firebaseUsers.child(String.valueOf(userId)).updateChildren(update);
    }

    /**
     * Adds the own user with presence 0 if they are not yet in the wave's users and writes the map
     * back. Existing entries, including the own one, keep their presence. Example: {"4": -1} with
     * own id 9 becomes {"4": -1, "9": 0}; with own id 4 it is rewritten unchanged.
     */
    @Override
    public void finishWave(long waveId, final WaveCallback callback) {

        final String userIdString;
        userIdLock.acquireUninterruptibly();
        {
            userIdString = String.valueOf(this.currentUserId);
        }
        userIdLock.release();
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("waves");
        DatabaseReference waveRef = database.child(Wave.getWaveNodeFromWaveId(waveId));

        waveRef.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                GenericTypeIndicator<HashMap<String, FirebaseWaveUser>> dataType = new GenericTypeIndicator<HashMap<String, FirebaseWaveUser>>() {};
                try {
                    //get users
                    HashMap<String, FirebaseWaveUser> users = snapshot.getValue(dataType);
                    if (users == null){
                        users = new HashMap<>();
                    }
                    if(users.get(userIdString) == null){
                        //add user to users
                        users.put(userIdString, new FirebaseWaveUser(0));
                    }
                    waveRef.child("users").setValue(users);
                    if (callback != null)
                        callback.onSuccess();
                }
                catch (DatabaseException ex) {
                    if (callback != null)
                        callback.onError();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (callback != null)
                    callback.onError();
            }
        });
    }

    /**
     * Overwrites the wave's users with one entry per member whose user is non-null, all at
     * presence 0. Earlier presence values and anyone not in the list are dropped, and duplicate
     * ids collapse into one key.
     */
    @Override
    public void syncWaveMembers(List<WaveMember> waveMembers, long id) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("waves");
        DatabaseReference waveRef = database.child(Wave.getWaveNodeFromWaveId(id));
        HashMap<String, FirebaseWaveUser> users = new HashMap<String, FirebaseWaveUser>();

        for(WaveMember member: waveMembers){
            User user = member.getUser();
            if (user != null) {
                users.put(String.valueOf(user.safeId()), new FirebaseWaveUser(0));
            }
        }
        waveRef.child("users").setValue(users);
    }

    /**
     * Replaces that user's entry with a fresh FirebaseWaveUser holding only the presence, creating
     * the path if the wave or user is not stored yet.
     */
    public final void writeWaveUserPresence(long waveId, long currentUserId, long presence) {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("waves");
        database.child(Wave.getWaveNodeFromWaveId(waveId))
                .child("users").child(String.valueOf(currentUserId)).setValue(new FirebaseWaveUser(presence));
    }
}
