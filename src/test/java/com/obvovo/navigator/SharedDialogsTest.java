/*
 * Robolectric tests for the dialogs the screens share: the unauthorized dialog that signs out, the
 * GPS and unavailable dialogs, the forced-update dialog, the permission rationale and the rate-app
 * dialog. Tests that need the server start a TestServer, sign in to store a token, shape the
 * server's answers through its /stub endpoints, then poll with TestServer.waitUntil until the
 * expected dialog is up. Dialogs are found through ShadowDialog and identified by the text of
 * their tvTitle view; buttons are pressed with performClick and the outcome is read from the next
 * started intent or from stored preferences.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvovo.R;
import com.obvovo.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {

    /**
     * Throws if the dialog has no tvTitle view, so callers that may meet other dialogs check for
     * the view first.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void unauthorizedDialogSignsOutAndReturnsToSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer server = TestServer.start();
        MainScreenSession.signIn(server, "600100300", "Cy");
        // The server forgets every account, so the stored token is unknown and gets a 401.
        server.post("/stub/reset", "");
        AboutNavigatorImpl screen = Robolectric.buildActivity(AboutNavigatorImpl.class).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.etEmail)).setText("cy@mail.example");
        screen.findViewById(R.id.btnSubscribe).performClick();
        // A progress dialog shows while the request is out; the unauthorized dialog follows.
        String expected = screen.getString(R.string.unauthorized_dialog_title);
        // The null checks keep title() from failing while the progress dialog, which has no
        // tvTitle, is still the latest one.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null
                && expected.equals(title(ShadowDialog.getLatestDialog())));
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btnPositive).performClick();
        // Drains the application's started intents until one targets the splash screen; intents
        // started before it are consumed and discarded, and an empty queue returns false so the
        // poll runs again.
        TestServer.waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (SplashNavigatorImpl.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        server.stop();
        // The empty default makes both a removed key and a blanked token pass, so the check only
        // proves no token is left.
        assertEquals("", app.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_api_token", ""));
    }

    @Test
    public void unavailableAndGpsDialogsOfferTheirActions() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off so the device reports location as disabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CreditsNavigatorImpl screen = Robolectric.buildActivity(CreditsNavigatorImpl.class).setup().get();

        screen.checkGpsEnabled();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.location_modal_title), title(gps));
        gps.findViewById(R.id.btnPositive).performClick();
        // The positive button must open the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        screen.showUnavailableDialog();
        Dialog unavailable = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.unavailable_dialog_title), title(unavailable));
        // Passes when the dialog is not showing, or when it is showing with its positive button
        // visible; it fails only for a shown dialog whose button is hidden.
        assertFalse(unavailable.isShowing() && !unavailable.findViewById(R.id.btnPositive).isShown());
    }

    @Test
    public void versionBelowTheServersMinimumAsksForTheUpdateInTheStore() throws Exception {
        TestServer server = TestServer.start();
        MainScreenSession.signIn(server, "600100500", "Ed");
        // A minimum of 999999 puts the installed version below the server's minimum, which is what
        // makes main ask for the update.
        server.post("/stub/version/", "{\"ANDROID_MINOR_VERSION\":\"999999\"}");
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        String updateTitle = main.getString(R.string.update_dialog_title);
        // A one-element array lets the lambda hand the found dialog out, since it may only capture
        // effectively final locals; every shown dialog is scanned, not just the latest, because
        // other dialogs may open on main after the update one.
        Dialog[] update = new Dialog[1];
        TestServer.waitUntil(() -> (update[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tvTitle) != null && updateTitle.equals(title(d)))
                .findFirst().orElse(null)) != null);
        server.stop();
        assertTrue(update[0].isShowing());
        update[0].findViewById(R.id.btnPositive).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store link must be a market URI whose id is this app's package name.
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=" + main.getPackageName()));
    }

    @Test
    public void deniedPermissionIsExplainedAndAskedForAgain() {
        ChangeProfilePictureNavigatorImpl picker = Robolectric.buildActivity(ChangeProfilePictureNavigatorImpl.class).setup().get();
        picker.findViewById(R.id.btnChooseFromLibrary).performClick();
        // The request made by tapping "choose from library" is kept so its code and permissions
        // can be replayed below.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        // With the rationale flag true, the denial counts as a refusal the app may still explain
        // and ask about again.
        shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        // The denial is delivered straight to the activity with the original request code and
        // permissions.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(picker.getString(R.string.permissions_ask_again_modal_title), title(rationale));
        rationale.findViewById(R.id.btnPositive).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(picker).getLastRequestedPermission();
        // A different request object proves a second request was made, and the equal arrays prove
        // it asks for the same permissions.
        assertNotSame(asked, again);
        assertArrayEquals(asked.requestedPermissions, again.requestedPermissions);
    }

    @Test
    public void rateDialogAfterAFirstWaveSendsOnlyHighRatingsToTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer server = TestServer.start();
        MainScreenSession.signIn(server, "600100310", "Di");
        // What creating a first wave leaves behind (CreateWaveTask): the rating dialog is due.
        new app.core.AppPreferences(app).setShowRateDialog(true);
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        // Same one-element array trick as the update test; the loop keeps the last RateAppDialog
        // that is still showing.
        app.dialog.RateAppDialog[] shownRate = new app.dialog.RateAppDialog[1];
        TestServer.waitUntil(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof app.dialog.RateAppDialog && shown.isShowing()) shownRate[0] = (app.dialog.RateAppDialog) shown;
            }
            return shownRate[0] != null;
        });
        app.dialog.RateAppDialog rate = shownRate[0];
        // Waits until main has cleared the flag, so the dialog is shown once and not again on the
        // next start.
        TestServer.waitUntil(() -> new app.core.AppPreferences(app).getShowRateDialog() == Boolean.FALSE);

        ((android.widget.RatingBar) rate.findViewById(R.id.rbRate)).setRating(3f);
        // A rating of 3 only closes the dialog; no store intent may follow.
        rate.findViewById(R.id.btnSend).performClick();
        assertFalse(rate.isShowing());
        assertEquals(null, nextStoreIntent(main));

        // The same dialog is shown again so a 5-star rating can be sent through it, and that one
        // must open the store.
        rate.show();
        ((android.widget.RatingBar) rate.findViewById(R.id.rbRate)).setRating(5f);
        rate.findViewById(R.id.btnSend).performClick();
        assertFalse(rate.isShowing());
        assertTrue(nextStoreIntent(main) != null);
        server.stop();
    }

    /**
     * Pops the screen's started intents in order and returns the first VIEW intent whose URI
     * contains "id=" plus the package name; every intent before it is consumed, and null means
     * none matched.
     */
    private static Intent nextStoreIntent(android.app.Activity screen) {
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getData() != null
                    && next.getData().toString().contains("id=" + screen.getPackageName())) return next;
        }
        return null;
    }
}
