/*
 * Packages one of seven receiver-and-argument pairs as a Callable. Each constructor picks a
 * distinct selector from 0 to 6 according to its argument types. call switches on that selector,
 * casts both stored objects back, and returns whatever the matching static helper returns. Because
 * call declares IOException, a helper's IOException reaches whoever invokes the Callable.
 */
package com.google.firebase.database.core;

import android.content.Intent;

import com.google.firebase.database.core.view.QuerySpec;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.Query;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.util.Function;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class c_2 implements Callable {
    // Selects which call produces the result
    public final int a;
    /**
     * Receiver passed as the helper's first argument; its runtime type must match the cast in its
     * selector's branch, or call throws ClassCastException.
     */
    public final Object b;
    public final Object c;

    public c_2(SyncTree syncTree, QuerySpec querySpec) {
        a = 0;
        b = syncTree;
        c = querySpec;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        // Cases 0 to 5 match exactly, and selector 6 from the ConfigCacheClient constructor
        // reaches the default branch, so each constructor maps to one branch; e.g. new
        // c_2(firestoreClient, query) sets a to 2, and call returns
        // FirestoreClient.o(firestoreClient, query).
        switch (a) {
            case 0:
                return SyncTree.a((SyncTree) b, (QuerySpec) c);
            case 1:
                return FirestoreClient.p((FirestoreClient) b, (Function) this.c);
            case 2:
                return FirestoreClient.o((FirestoreClient) b, (Query) this.c);
            case 3:
                return FirestoreClient.r((FirestoreClient) b, (DocumentKey) this.c);
            case 4:
                return FcmBroadcastProcessor.a((android.content.Context) b, (Intent) this.c);
            case 5:
                return FirebaseRemoteConfig.b((FirebaseRemoteConfig) b, (FirebaseRemoteConfigSettings) this.c);
            default:
                return ConfigCacheClient.a((ConfigCacheClient) this.b, (ConfigContainer) this.c);
        }
    }

    public c_2(FirestoreClient firestoreClient, Function function) {
        a = 1;
        b = firestoreClient;
        c = function;
    }

    public c_2(FirestoreClient firestoreClient, Query query) {
        a = 2;
        b = firestoreClient;
        c = query;
    }

    public c_2(FirestoreClient firestoreClient, DocumentKey documentKey) {
        a = 3;
        b = firestoreClient;
        c = documentKey;
    }

    public c_2(android.content.Context context, Intent intent) {
        a = 4;
        b = context;
        c = intent;
    }

    public c_2(FirebaseRemoteConfig firebaseRemoteConfig, FirebaseRemoteConfigSettings firebaseRemoteConfigSettings) {
        a = 5;
        b = firebaseRemoteConfig;
        c = firebaseRemoteConfigSettings;
    }

    public c_2(ConfigCacheClient configCacheClient, ConfigContainer configContainer) {
        a = 6;
        b = configCacheClient;
        c = configContainer;
    }
}
