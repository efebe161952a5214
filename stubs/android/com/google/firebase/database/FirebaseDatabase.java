// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served).
// One tree kept in memory, shared by the whole app process. Writes apply at once; value and
// child listeners are told of every change on the main looper, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Object lock = new Object();
    /** Immutable tree: sorted maps of String to (map, String, Long, Double, Boolean). */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    FirebaseDatabase() {
    }

    /**
     * No FirebaseApp is needed here, unlike Firebase, whose getInstance throws
     * IllegalStateException when the default app has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    /**
     * A call made after references are already in use is accepted here, unlike Firebase, which
     * throws DatabaseException in that case.
     */
    public void setPersistenceEnabled(boolean enabled) {
        // the tree lives in memory for the life of the process
    }

    public void goOnline() {
    }

    /**
     * Does nothing here, so writes made afterwards are still acknowledged after the round trip. In
     * Firebase, such writes stay pending until the client reconnects.
     */
    public void goOffline() {
    }

    /**
     * Keys are not checked, unlike Firebase, which throws DatabaseException for a path holding
     * '.', '#', '$', '[' or ']'.
     */
    static List<String> parsePath(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    // ---- reading ----

    Object read(List<String> path) {
        synchronized (lock) {
            return nodeAt(root, path);
        }
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // ---- writing ----

    /** Applies all writes (path -> app value; null deletes) as one change, then fires listeners. */
    void write(Map<List<String>, Object> writes) {
        synchronized (lock) {
            Object newRoot = root;
            for (Map.Entry<List<String>, Object> e : writes.entrySet()) {
                newRoot = setAt(newRoot, e.getKey(), 0, ValueMapper.toTree(e.getValue()));
            }
            root = newRoot;
            for (Registration r : new ArrayList<>(registrations)) {
                r.update(root);
            }
        }
    }

    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        SortedMap<String, Object> copy = ValueMapper.newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        String key = path.get(index);
        Object child = setAt(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : Collections.unmodifiableSortedMap(copy);
    }

    // ---- listeners ----

    void addRegistration(Query query, Object listener, boolean once) {
        synchronized (lock) {
            Registration r = new Registration(query, listener);
            Object view = query.view(root);
            if (once) {
                r.once = true;
                r.post(null, view);
            } else {
                registrations.add(r);
                r.post(null, view);
                r.lastView = view;
            }
        }
    }

    void removeRegistration(Query query, Object listener) {
        synchronized (lock) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration r = it.next();
                if (r.listener == listener && r.query.path.equals(query.path)
                        && (query.isDefault() || r.query.sameSpec(query))) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        boolean once;
        Object lastView;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void update(Object root) {
            Object view = query.view(root);
            if (Objects.equals(view, lastView)) return;
            post(new Object[]{lastView}, view);
            lastView = view;
        }

        /** oldView is null for the first delivery, else a one-element holder of the old view. */
        void post(final Object[] oldView, final Object view) {
            final Handler main = new Handler(Looper.getMainLooper());
            final boolean first = oldView == null;
            if (listener instanceof ValueEventListener) {
                final DataSnapshot snapshot = new DataSnapshot(query.getRef(), view);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            if (once) active = false;
                            ((ValueEventListener) listener).onDataChange(snapshot);
                        }
                    }
                });
                return;
            }
            // Only added, changed and removed events are built here, and onChildMoved is never
            // called. Firebase calls it when a child's place in the query order changes.
            final ChildEventListener childListener = (ChildEventListener) listener;
            Map<String, Object> before = first ? Collections.<String, Object>emptyMap() : children(oldView[0]);
            Map<String, Object> after = children(view);
            final List<Runnable> events = new ArrayList<>();
            for (final Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    final DataSnapshot s = new DataSnapshot(query.getRef().child(e.getKey()), e.getValue());
                    events.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(s);
                        }
                    });
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : after.entrySet()) {
                final String prev = previous;
                final DataSnapshot s = new DataSnapshot(query.getRef().child(e.getKey()), e.getValue());
                if (!before.containsKey(e.getKey())) {
                    events.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(s, prev);
                        }
                    });
                } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                    events.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildChanged(s, prev);
                        }
                    });
                }
                previous = e.getKey();
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (Runnable event : events) {
                        if (!active) return;
                        event.run();
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object view) {
            if (view instanceof Map) return (Map<String, Object>) view;
            return Collections.emptyMap();
        }
    }

    static List<String> append(List<String> path, String relative) {
        List<String> out = new ArrayList<>(path);
        out.addAll(parsePath(relative));
        return Collections.unmodifiableList(out);
    }

    static String join(List<String> path) {
        StringBuilder sb = new StringBuilder();
        for (String key : path) sb.append('/').append(key);
        return sb.length() == 0 ? "/" : sb.toString();
    }

    static Map<String, Object> ordered(List<Map.Entry<String, Object>> entries) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return Collections.unmodifiableMap(out);
    }
}
