/*
 * Each test gets its own TestServer, created as the test instance is built, so the base-URL
 * setting points at it before any screen opens. @After waits for app threads and then stops it.
 * The first test seeds rewards for the address through /stub/rewards, signs in, and reaches
 * BelvalioActivity from the main screen. The second puts the server into a failing state through
 * /stub/health and opens the activity directly.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.obvovo.R;
import com.obvovo.TestServer;
import com.obvovo.components.BelvalioUtilsAndroid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.belvalio.BelvalioAddress;

@RunWith(RobolectricTestRunner.class)
public class BelvalioActivityTest {

    private static final String ADDRESS = "0x00000000000000000000000000000000000000b1";

    /**
     * This is a field initializer, and JUnit 4 builds a new instance for each test method, so
     * every test gets a fresh server.
     */
    private final TestServer server = TestServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the screen directly, with the address as its extra, without going through the main
     * screen.
     */
    private BelvalioActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BelvalioActivity.class)
                .putExtra("arg_belvalio_address", new BelvalioAddress(ADDRESS));
        return Robolectric.buildActivity(BelvalioActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheBalanceAndTransactionsTheServerHolds() throws Exception {
        server.post("/stub/rewards", "{\"address\":\"" + ADDRESS + "\",\"balance\":\"1500000000000000000\","
                + "\"transactions\":[{\"value\":\"250000000000000000\",\"timeStamp\":\"1600000000\"},"
                + "{\"value\":\"7\",\"timeStamp\":\"1600000100\",\"from\":\"0x00000000000000000000000000000000000000c2\"}]}");
        // the rewards app answers the main screen's request (7) with the wallet address
        MainScreenSession.signIn(server, "600000071", "Ana");
        ActivityController<MainNavigatorImpl> main = Robolectric.buildActivity(MainNavigatorImpl.class).setup();
        // The activity result is delivered by hand. The pause and resume that follow let the main
        // screen act on it and start BelvalioActivity.
        main.get().onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("address", ADDRESS));
        main.pause().resume();
        Intent[] opened = new Intent[1];
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // intent out. waitUntil runs the looper until an activity has been started.
        TestServer.waitUntil(() -> (opened[0] = Shadows.shadowOf(main.get()).getNextStartedActivity()) != null);
        assertEquals(BelvalioActivity.class.getName(), opened[0].getComponent().getClassName());
        // Built from the captured intent, so the activity receives the extras that the main screen
        // set.
        BelvalioActivity activity = Robolectric.buildActivity(BelvalioActivity.class, opened[0]).setup().get();

        TextView balance = activity.findViewById(R.id.tvGeoBalance);
        // The balance is filled in only after the server answers on another thread, so the looper
        // is run until text appears.
        TestServer.waitUntil(() -> balance.getText().length() > 0);
        assertEquals("+1.5 GEO", balance.getText().toString());
        RecyclerView list = activity.findViewById(R.id.rvRewards);
        // the header row and the one reward minted from the zero address (the other is dropped)
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.btnViewInBelvalio).performClick();
        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(BelvalioUtilsAndroid.PACKAGE, sent.getPackage());
        assertEquals(Uri.parse("belvalio://address/" + ADDRESS), sent.getData());
    }

    @Test
    public void aFailingServerShowsTheErrorDialog() {
        // Puts the server into the failing state before the screen starts loading.
        server.get("/stub/health?down=1");
        BelvalioActivity activity = open();

        // The error dialog is added to the content fragment's child fragment manager, not to the
        // activity's, so it is looked up there.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        TestServer.waitUntil(() -> screen.getChildFragmentManager().findFragmentByTag("BelvalioViewErrorDialog") != null);
        DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("BelvalioViewErrorDialog");
        assertNotNull(dialog);
        TextView message = dialog.requireDialog().findViewById(R.id.tvMessage);
        assertEquals(activity.getString(R.string.error_generic), message.getText().toString());
        // When loading fails, the balance stays empty.
        assertTrue(((TextView) activity.findViewById(R.id.tvGeoBalance)).getText().length() == 0);
    }
}
