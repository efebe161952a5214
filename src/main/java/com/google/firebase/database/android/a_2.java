/*
 * Adapts a task failure callback to one of three static handlers: the int field picks the handler,
 * and the object field is passed to it along with the exception. The two-argument constructor lets
 * the caller set the selector, while the RemoteConfigManager constructor fixes it at 2.
 */
package com.google.firebase.database.android;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.core.TokenProvider;
import com.google.firebase.perf.config.RemoteConfigManager;

public final class a_2 implements OnFailureListener {
    // Selects which failure handler is dispatched to
    public final int a;
    public final Object b;

    public a_2(RemoteConfigManager remoteConfigManager) {
        a = 2;
        b = remoteConfigManager;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Any selector other than 0 or 1 takes the RemoteConfigManager branch, so the stored
        // object's type must match the cast used for its selector.
        switch (a) {
            case 0:
                AndroidAppCheckTokenProvider.f((TokenProvider.GetTokenCompletionListener) b, exc);
                return;
            case 1:
                AndroidAuthTokenProvider.e((TokenProvider.GetTokenCompletionListener) b, exc);
                return;
            default:
                RemoteConfigManager.b((RemoteConfigManager) this.b, exc);
                return;
        }
    }

    public a_2(TokenProvider.GetTokenCompletionListener getTokenCompletionListener, int index) {
        a = index;
        b = getTokenCompletionListener;
    }
}
