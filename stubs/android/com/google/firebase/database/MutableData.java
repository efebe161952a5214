// Stand-in for Firebase Realtime Database's MutableData (firebase-database is not served).
// The value a transaction reads from the in-memory tree, and the value it writes back.
package com.google.firebase.database;

public class MutableData {

    private final DataSnapshot current;
    Object value;

    MutableData(DataSnapshot current) {
        this.current = current;
        this.value = current.getValue();
    }

    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return current.getValue(indicator);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
