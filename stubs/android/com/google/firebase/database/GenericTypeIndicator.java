// Stand-in for Firebase Realtime Database's GenericTypeIndicator (firebase-database is not served).
// Subclass it anonymously (new GenericTypeIndicator<List<Long>>() {}) so getValue can read T.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
