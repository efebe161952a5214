// Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served). Files are
// kept on disk under the app's files dir; download URLs are file:// URLs that Picasso and the
// media player can open.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File root;

    FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(appContext().getFilesDir(), "firebase-storage"));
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

    File fileFor(String path) {
        return new File(root, path);
    }
}
