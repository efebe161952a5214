// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf is not served).
// Measures nothing: hands each call on to the plain connection or OkHttp call.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
