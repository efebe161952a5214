/*
 * Signs a user in on the test server, opens Main and waits for its wave list to get a contacts
 * adapter. It then drops the active network and pauses and resumes Main, then takes the next
 * activity Main starts. Next it builds that activity from the captured intent and checks that it
 * shows a dialog with the no-connection title. Finally it clicks the dialog's positive button and
 * checks that the dialog is gone and the activity is finishing.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obvovo.R;
import com.obvovo.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.presenter.WavePresenter;
import app.ui.WaveView;

@RunWith(RobolectricTestRunner.class)
public class WithoutConnectionNavigatorImplTest {

    @Test
    public void firstLossOfNetworkOpensTheNoConnectionScreenWhoseRetryLeavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer server = TestServer.start();
        // A one-slot array, because the lambda below must assign the captured intent and lambdas
        // can only use effectively final locals.
        Intent[] opened = new Intent[1];
        try {
            MainScreenSession.signIn(server, "600100400", "Dee");
            ActivityController<MainNavigatorImpl> main = Robolectric.buildActivity(MainNavigatorImpl.class).setup();
            WaveView waves = (WaveView) main.get().fragments[0];
            // The network is only removed once the first load has produced its adapter, so that
            // load finishes with a connection.
            TestServer.waitUntil(() -> ((WavePresenter) waves.presenter).contactsAdapter != null);
            // The network goes away while the user is elsewhere; back on Main, the list reloads.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            main.pause().resume();
            // getNextStartedActivity takes the intent out of Robolectric's queue and returns null
            // until one is started, so the assignment both records the intent and ends the wait.
            TestServer.waitUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        } finally {
            // Stopping in finally shuts the server down even when a wait fails; the checks after
            // it need no server.
            server.stop();
        }
        assertEquals(WithoutConnectionNavigatorImpl.class.getName(), opened[0].getComponent().getClassName());

        ActivityController<WithoutConnectionNavigatorImpl> controller =
                Robolectric.buildActivity(WithoutConnectionNavigatorImpl.class, opened[0]).setup();
        WithoutConnectionNavigatorImpl activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.without_connection_dialog_title),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        dialog.findViewById(R.id.btnPositive).performClick();
        // Idling the main looper runs what the click posted, such as the dismissal, before the two
        // checks read the dialog and activity.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
