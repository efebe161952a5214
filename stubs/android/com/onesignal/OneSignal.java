// Stand-in for the OneSignal SDK (com.onesignal:OneSignal is not served). Tags are kept locally
// in SharedPreferences; nothing is sent to OneSignal's servers.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {
    static final String PREFS = "OneSignal_tags";

    private static Context context;
    private static String appId;
    /** Tags sent before initWithContext, written once it runs (as the real SDK delays them). */
    private static final Map<String, String> pendingTags = new LinkedHashMap<>();

    private OneSignal() {
    }

    public static synchronized void initWithContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (!pendingTags.isEmpty()) {
            SharedPreferences.Editor editor = tags().edit();
            for (Map.Entry<String, String> e : pendingTags.entrySet()) put(editor, e.getKey(), e.getValue());
            editor.apply();
            pendingTags.clear();
        }
    }

    public static synchronized void setAppId(String newAppId) {
        appId = newAppId;
    }

    /** Stores the tag; an empty value deletes it, as with the real SDK. */
    public static synchronized void sendTag(String key, String value) {
        if (context == null) {
            pendingTags.put(key, value);
            return;
        }
        SharedPreferences.Editor editor = tags().edit();
        put(editor, key, value);
        editor.apply();
    }

    private static void put(SharedPreferences.Editor editor, String key, String value) {
        if (value == null || value.isEmpty()) editor.remove(key);
        else editor.putString(key, value);
    }

    private static SharedPreferences tags() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
