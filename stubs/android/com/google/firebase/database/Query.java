// Stand-in for Firebase Realtime Database's Query (firebase-database is not served).
// Orders by key, child or value, bounds with startAt/endAt/equalTo and limits, over the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    static final int ORDER_DEFAULT = 0, ORDER_KEY = 1, ORDER_CHILD = 2, ORDER_VALUE = 3;

    final FirebaseDatabase database;
    final List<String> path;
    int orderBy = ORDER_DEFAULT;
    List<String> orderChild;
    boolean hasStart, hasEnd;
    Object startValue, endValue;
    String startKey, endKey;
    int limitFirst = -1, limitLast = -1;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.startValue = startValue;
        q.endValue = endValue;
        q.startKey = startKey;
        q.endKey = endKey;
        q.limitFirst = limitFirst;
        q.limitLast = limitLast;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    // ---- listeners ----

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addRegistration(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addRegistration(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addRegistration(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeRegistration(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeRegistration(this, listener);
    }

    /** Reads the current data; the task is already complete. */
    public Task<DataSnapshot> get() {
        Object view;
        synchronized (database.lock) {
            view = view(database.read(Collections.<String>emptyList()));
        }
        return Tasks.forResult(new DataSnapshot(getRef(), view));
    }

    public void keepSynced(boolean keepSynced) {
        // everything is in memory
    }

    // ---- ordering and bounds ----

    public Query orderByKey() {
        Query q = copy();
        // Each orderBy call here, as in orderByChild and orderByValue, replaces the ordering
        // already set. Firebase throws IllegalArgumentException when a query already has an
        // ordering.
        q.orderBy = ORDER_KEY;
        return q;
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = ORDER_CHILD;
        q.orderChild = FirebaseDatabase.parsePath(childPath);
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = ORDER_VALUE;
        return q;
    }

    public Query startAt(String value) {
        return start(value, null);
    }

    public Query startAt(String value, String key) {
        return start(value, key);
    }

    public Query startAt(double value) {
        return start(ValueMapper.number(value), null);
    }

    public Query startAt(boolean value) {
        return start(value, null);
    }

    public Query endAt(String value) {
        return end(value, null);
    }

    public Query endAt(double value) {
        return end(ValueMapper.number(value), null);
    }

    public Query endAt(boolean value) {
        return end(value, null);
    }

    public Query equalTo(String value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(double value) {
        return startAt(value).endAt(value);
    }

    public Query equalTo(boolean value) {
        return startAt(value).endAt(value);
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        // Any number is kept: a negative limit turns limiting off and zero leaves no children, so
        // view gives null. With both limits set, view keeps the first limitFirst entries and then
        // the last limitLast of those. Firebase throws IllegalArgumentException for a limit below
        // one or for a second limit on the same query.
        q.limitFirst = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    private Query start(Object value, String key) {
        Query q = copy();
        // A second startAt or equalTo just replaces the start bound, and end does the same for
        // endAt. Firebase throws IllegalArgumentException when a start or end is set twice.
        q.hasStart = true;
        q.startValue = value;
        q.startKey = key;
        return q;
    }

    private Query end(Object value, String key) {
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value;
        q.endKey = key;
        return q;
    }

    boolean isDefault() {
        return orderBy == ORDER_DEFAULT && !hasStart && !hasEnd && limitFirst < 0 && limitLast < 0;
    }

    boolean sameSpec(Query o) {
        return orderBy == o.orderBy && Objects.equals(orderChild, o.orderChild)
                && hasStart == o.hasStart && hasEnd == o.hasEnd
                && Objects.equals(startValue, o.startValue) && Objects.equals(endValue, o.endValue)
                && Objects.equals(startKey, o.startKey) && Objects.equals(endKey, o.endKey)
                && limitFirst == o.limitFirst && limitLast == o.limitLast;
    }

    /** What this query sees of the tree: the node itself, or its matching children in order. */
    Object view(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (isDefault() || node == null) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            entries.add(entry);
        }
        final Comparator<String> keys = ValueMapper.KEY_ORDER;
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : keys.compare(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            if (hasStart && compareBound(e, startValue, startKey) < 0) continue;
            if (hasEnd && compareBound(e, endValue, endKey) > 0) continue;
            kept.add(e);
        }
        if (limitFirst >= 0 && kept.size() > limitFirst) kept = kept.subList(0, limitFirst);
        if (limitLast >= 0 && kept.size() > limitLast) kept = kept.subList(kept.size() - limitLast, kept.size());
        return kept.isEmpty() ? null : FirebaseDatabase.ordered(kept);
    }

    private Object orderValue(Map.Entry<String, Object> e) {
        switch (orderBy) {
            case ORDER_KEY:
                return e.getKey();
            case ORDER_CHILD:
                return FirebaseDatabase.nodeAt(e.getValue(), orderChild);
            case ORDER_VALUE:
                return e.getValue();
            default:
                return null;
        }
    }

    /** Sign of (entry - bound) in this query's order. */
    private int compareBound(Map.Entry<String, Object> e, Object value, String key) {
        if (orderBy == ORDER_KEY) {
            return value == null ? 1 : ValueMapper.KEY_ORDER.compare(e.getKey(), (String) value);
        }
        if (orderBy == ORDER_DEFAULT) {
            // no priorities are stored: a null bound lets all through, a value bounds the keys
            if (value == null) return key == null ? 1 : ValueMapper.KEY_ORDER.compare(e.getKey(), key);
            return value instanceof String ? ValueMapper.KEY_ORDER.compare(e.getKey(), (String) value) : 1;
        }
        int c = compareValues(orderValue(e), value);
        if (c != 0 || key == null) return c;
        return ValueMapper.KEY_ORDER.compare(e.getKey(), key);
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((String) a).compareTo((String) b);
            default:
                return 0;
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
