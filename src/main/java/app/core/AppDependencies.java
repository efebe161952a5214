/*
 * Bundles an Android Context, the UserSettings store and a Logger2 into one holder whose public
 * final fields are set once by the constructor.
 */
package app.core;

import android.content.Context;

import app.logging.Logger2;

public class AppDependencies {

    public final Context context;
    public final UserSettings preferences;
    public final Logger2 analytics;

    public AppDependencies(Context context, UserSettings preferences, Logger2 analytics) {
        this.context = context;
        this.preferences = preferences;
        this.analytics = analytics;
    }
}
