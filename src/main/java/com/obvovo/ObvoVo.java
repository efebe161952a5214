package com.obvovo;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import app.di.AppComponent;
import app.di.OneSignalSetup;
import app.logging.Logger2;
import app.logging.LoggerFactory;
import helper.ForegroundTracker;

/**
 * The Application: sets up the object graph, the logger and the services the app uses before any
 * activity starts. The static flags are the app-wide state the screens share.
 */
public class ObvoVo extends Application {

    /** Set when the server answered 503; the screens show the unavailable dialog. */
    public static boolean serverDown;
    /** Set when the server answered 401; the screens show the unauthorized dialog. */
    public static boolean sessionExpired;
    public static boolean offline;
    /** True once the app version was checked and the app may go on. */
    public static boolean initialized;
    /** Whether the wave list checks for a newer app version. */
    public static boolean updateCheckEnabled = true;
    public static boolean isDebug;

    private static ObvoVo instance;
    private static LoggerFactory logger;

    public static ObvoVo getInstance() {
        return instance;
    }

    public static LoggerFactory getLogger() {
        return logger;
    }

    /**
     * The error tracker (the app's logger); throws if the Application has not started yet.
     */
    public static Logger2 requireTracker() {
        if (logger == null) {
            throw new IllegalStateException("The Application has not been created yet");
        }
        return logger;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppComponent.mContext = this;
        logger = new LoggerFactory(this);
        registerActivityLifecycleCallbacks(ForegroundTracker.instance = new ForegroundTracker(logger));

        // Under tests one process creates the Application more than once; Firebase keeps its apps.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        // Picasso.get() needs the context that Picasso's own content provider gives it; library
        // providers are not merged here. The singleton lives for the process, so it is set once.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
        }
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        OneSignalSetup.initialize(this, logger);
        AppComponent.getInstance().getPreferences().createChannels();
    }
}
