// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served).
// A path in FirebaseDatabase's in-memory tree; writes apply at once, and their tasks complete when
// the write is acknowledged, a round trip later, as the server acknowledges it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];
    /** The time a write takes to reach the server and its acknowledgement to come back. */
    private static final long ROUND_TRIP_MILLIS = 300;
    private static final ScheduledThreadPoolExecutor ACKS = new ScheduledThreadPoolExecutor(1, r -> {
        Thread thread = new Thread(r, "firebase-database-acks");
        thread.setDaemon(true);
        return thread;
    });

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, Collections.unmodifiableList(path));
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.append(path, pathString));
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) return null;
        return new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(database, Collections.<String>emptyList());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    /** A child with a new chronological key, as the real push ids are made. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, value);
        database.write(writes);
        return acknowledged();
    }

    /** Writes each (relative path, value) pair in one change; a null value deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.append(path, e.getKey()), e.getValue());
        }
        database.write(writes);
        return acknowledged();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Later, as the real client's run loop does, runs the handler on the node's value and writes
     * its result with no other write between.
     */
    public void runTransaction(final Transaction.Handler handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot committed;
            synchronized (database.lock) {
                Transaction.Result result = handler.doTransaction(new MutableData(new DataSnapshot(this, database.read(path))));
                setValue(result.data.value);
                committed = new DataSnapshot(this, database.read(path));
            }
            handler.onComplete(null, true, committed);
        });
    }

    /** A task that completes when the server's acknowledgement of a write comes back. */
    private static Task<Void> acknowledged() {
        TaskCompletionSource<Void> ack = new TaskCompletionSource<>();
        ACKS.schedule(() -> ack.setResult(null), ROUND_TRIP_MILLIS, TimeUnit.MILLISECONDS);
        return ack.getTask();
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(20).append(timeChars);
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) lastRandomChars[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && lastRandomChars[i] == 63; i--) lastRandomChars[i] = 0;
            if (i >= 0) lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) id.append(PUSH_CHARS.charAt(lastRandomChars[i]));
        return id.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "memory://firebase" + FirebaseDatabase.join(path);
    }
}
