/*
 * Keeps one foreground flag for the whole application, set when any activity resumes and cleared
 * when any pauses, and tells the logger each time the flag actually flips. Only resume and pause
 * matter; the other lifecycle callbacks do nothing.
 */
package helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.logging.Logger2;

/**
 * Follows the lifecycle of every activity of the application and tells whether one of them is in
 * the foreground (resumed). Registered when the application starts (ObvoVo.onCreate).
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static ForegroundTracker instance;

    public boolean foreground;
    public final Logger2 logger;

    public ForegroundTracker(Logger2 logger) {
        this.logger = logger;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only a change is reported: when activity A pauses and B resumes, the logger hears false
        // then true, while a second resume in a row is silent.
        if (!foreground) {
            foreground = true;
            logger.onAppForegroundChanged(true, "ForegroundTracker");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (foreground) {
            foreground = false;
            logger.onAppForegroundChanged(false, "ForegroundTracker");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
