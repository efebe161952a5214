/*
 * Groups the Android Context, the UserSettings store and an AppExecutor into one object; all three
 * fields are public and can be reassigned after construction.
 */
package app.core2;

import android.content.Context;

import app.concurrent.AppExecutor;
import app.core.UserSettings;

public class AppDependencies {

    public Context context;
    public UserSettings preferences;
    public AppExecutor apiClient;

    public AppDependencies(Context context, UserSettings preferences, AppExecutor apiClient) {
        this.context = context;
        this.preferences = preferences;
        this.apiClient = apiClient;
    }
}
