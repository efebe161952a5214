package com.obvovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StubServer;

/**
 * Starts the app as Android does under Robolectric (the Application from the manifest, then the
 * manifest's launcher activity) against the stand-in server, and follows the screens it opens.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the stand-in server and points the app's base-URL setting at it. */
    public static StubServer startServer() {
        StubServer server = TestServer.start().server;
        // Robolectric's media player needs to be told what the intro video is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    public static void stopServer(StubServer server) {
        TestServer.awaitAppThreads();
        System.clearProperty("obvovo.server");
        server.stop();
    }

    /** Launches the activity that the manifest declares as the launcher. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * Runs the main looper until the app starts another activity (the work behind it runs on
     * background threads and the stand-in server), and returns that activity's intent.
     */
    public static Intent nextStartedActivity(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
                    .getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No screen opened within " + timeoutMillis + " ms");
    }
}
