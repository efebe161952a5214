// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf is not served).
// Measures nothing: hands each call on to the plain connection or OkHttp call.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection itself. */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
