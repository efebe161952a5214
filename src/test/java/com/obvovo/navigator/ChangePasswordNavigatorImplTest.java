/*
 * Robolectric tests of the change-password screen, reached two ways from Main: from the profile
 * tab's password item, and from the dialog Main shows when the stored flag says no app password is
 * set. Each test gets a fresh TestServer started before it and stopped after it, and signs a user
 * in on it. changePassword builds the screen from the intent Main started. finish types a new
 * password, waits for the screen to close, then checks the result code and which password the
 * server now accepts.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obvovo.R;
import com.obvovo.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.WaveAlertDialog;
import app.presenter.PasswordChangePresenter;
import app.ui.ChangePasswordFragment;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordNavigatorImplTest {

    private TestServer server;

    @Before
    public void start() {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void profileChangesThePasswordAfterTheOldOne() throws Exception {
        MainScreenSession.signIn(server, "600100500", "Eve");
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        // Page 1 holds the profile fragment; idling the main looper lets the pager create that
        // fragment's view before findViewById reads it.
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.fragments[1].getView().findViewById(R.id.poiPassword).performClick();

        ChangePasswordFragment view = changePassword(main);
        view.passwordField.setText("secret1");
        view.submitButton.performClick();
        // Step 1 is where the mandatory-dialog test starts directly, so reaching it here means the
        // old password was accepted and the new one is asked next.
        TestServer.waitUntil(() -> ((PasswordChangePresenter) view.presenter).step == 1);
        finish(view, "+34600100500");
    }

    @Test
    public void mainAsksForAPasswordWhenNoneIsSet() throws Exception {
        MainScreenSession.signIn(server, "600100600", "Flo");
        // Written with commit before Main is built, so Main reads the flag as false while it is
        // being created.
        RuntimeEnvironment.getApplication().getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit()
                .putBoolean("ownuser_app_password_set", false).commit();
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        String title = main.getString(R.string.change_password_screen_mandatory_dialog_title);
        // Every shown dialog is checked; only the alert carrying the mandatory title gets its
        // positive button clicked.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WaveAlertDialog && title.equals(((WaveAlertDialog) dialog).title)) {
                dialog.findViewById(R.id.btnPositive).performClick();
            }
        }

        ChangePasswordFragment view = changePassword(main);
        // With no password set, the presenter skips asking for an old one and starts at step 1.
        assertEquals(1, ((PasswordChangePresenter) view.presenter).step);
        finish(view, "+34600100600");
    }

    /** The change-password screen Main opened for its result. */
    private static ChangePasswordFragment changePassword(MainNavigatorImpl main) throws Exception {
        // The intent Main started for the change-password screen, taken through Onboarding.opened.
        Intent intent = Onboarding.opened(ChangePasswordNavigatorImpl.class, 5000);
        ChangePasswordNavigatorImpl screen =
                Robolectric.buildActivity(ChangePasswordNavigatorImpl.class, intent).setup().get();
        return screen.changePasswordFragment;
    }

    /** The new password is sent; the screen closes with OK and the server takes the new password only. */
    private void finish(ChangePasswordFragment view, String msisdn) throws Exception {
        view.passwordField.setText("brand-new");
        view.submitButton.performClick();
        Activity screen = view.getActivity();
        // The screen finishes on its own after the server answers, so the test polls instead of
        // asserting at once.
        TestServer.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(Onboarding.signsIn(server, msisdn, "brand-new"));
        // The server must refuse the old password, so the new one replaced it rather than being
        // added.
        assertFalse(Onboarding.signsIn(server, msisdn, "secret1"));
    }
}
