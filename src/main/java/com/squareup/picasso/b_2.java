/*
 * Serves image requests for the app's bundled assets. c accepts file URIs whose first path segment
 * is android_asset, and f opens the matching asset as a disk-sourced result, fetching the
 * AssetManager lazily on first load.
 */
package com.squareup.picasso;

import a3.w_2;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

public class b_2 extends p_2 {
    public final Context a;
    public AssetManager c;
    public final Object b = new Object();

    public b_2(Context context) {
        this.a = context;
    }

    @Override // com.squareup.picasso.p_2
    public boolean c(n_2 request) {
        Uri uri = request.c;
        // The emptiness check comes first so get(0) cannot fail on a URI with no path segments.
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override // com.squareup.picasso.p_2
    public p_2.a_2 f(n_2 request, int flags) throws IOException {
        // The unlocked check skips locking after the first load, and the second check under the
        // lock on b stops two threads from both fetching.
        if (c == null) {
            synchronized (b) {
                if (c == null) {
                    c = a.getAssets();
                }
            }
        }
        // Strips the 22-character "file:///android_asset/" prefix
        w_2 source = a3.n_2.f(c.open(request.c.toString().substring(22)));
        return new p_2.a_2(source, l_2.d_2.DISK);
    }
}
