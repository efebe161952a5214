// Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served). Objects are
// uploaded to and downloaded from the Firebase Storage REST paths (/v0/b/<bucket>/o...) of the
// app's one base-URL setting (network.ServerUrls), which the stand-in server answers; download
// URLs have Firebase's form, .../o/<path with %2F>?alt=media&token=<token>.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final String bucket;

    FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(FirebaseApp.getInstance().getOptions().getStorageBucket());
        }
        return instance;
    }

    static Context appContext() {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notInitialized) {
            try {
                // the application of this process, as Firebase's own init provider would get it
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application context for FirebaseStorage", e);
            }
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    /** The REST URL of the bucket's objects, on the host of the app's base-URL setting. */
    String objectsUrl() {
        return network.ServerUrls.rewrite("https://firebasestorage.googleapis.com/v0/b/" + bucket + "/o");
    }
}
