/*
 * Bundles a target and an argument into a Runnable whose run passes both to a static helper chosen
 * by the int field. Selectors 0 and 1 pair a token callback with a string. Selector 2, set only by
 * the first constructor, pairs a task completion source with a data snapshot.
 */
package com.google.firebase.database.core;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.connection.ConnectionTokenProvider;

public final class a_2 implements Runnable {
    // Selects which callback is run
    public final int a;
    public final Object b;
    public final Object c;

    public a_2(TaskCompletionSource taskCompletionSource, DataSnapshot dataSnapshot) {
        a = 2;
        b = taskCompletionSource;
        c = dataSnapshot;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (a) {
            case 0:
                Context$1.a((ConnectionTokenProvider.GetTokenCallback) b, (String) c);
                return;
            case 1:
                Context$1.b((ConnectionTokenProvider.GetTokenCallback) b, (String) c);
                return;
            default:
                Repo$9.b((TaskCompletionSource) b, (DataSnapshot) c);
                return;
        }
    }

    /**
     * Expects index 0 or 1; with any other value run takes the default branch, whose casts to
     * TaskCompletionSource and DataSnapshot do not match these arguments.
     */
    public a_2(ConnectionTokenProvider.GetTokenCallback getTokenCallback, String str, int index) {
        a = index;
        b = getTokenCallback;
        c = str;
    }
}
