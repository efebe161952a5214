// Stand-in for Firebase Realtime Database's Transaction (firebase-database is not served).
// DatabaseReference.runTransaction reads, changes and writes a node with no other write between.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }
}
