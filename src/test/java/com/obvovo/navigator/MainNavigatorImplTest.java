package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obvovo.R;
import com.obvovo.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.presenter.WavePresenter;
import app.ui.WaveView;

@RunWith(RobolectricTestRunner.class)
public class MainNavigatorImplTest {

    private Application app;
    private TestServer server;
    private String token;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        token = MainScreenSession.signIn(server, "600100400", "Dee");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean reached = false;
        for (int i = 0; i < 200 && !(reached = done.getAsBoolean()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", reached);
    }

    private Intent nextStarted(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void splashWithAStoredSessionOpensMain() throws Exception {
        Robolectric.buildActivity(SplashNavigatorImpl.class).setup();
        Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = main[0] != null ? main[0] : nextStarted(MainNavigatorImpl.class)) != null);
    }

    @Test
    public void waveListLoadsAndItsMenusOpenTheirScreens() throws Exception {
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        WaveView waves = (WaveView) main.fragments[0];
        waitFor(() -> waves.presenter != null && ((WavePresenter) waves.presenter).contactsAdapter != null);
        WavePresenter presenter = (WavePresenter) waves.presenter;
        assertTrue(presenter.contactsAdapter.getItemCount() > 0);
        assertNotNull(waves.waveList.getAdapter());

        // Pull to refresh reloads the list and stops the spinner.
        waves.refreshLayout.setRefreshing(true);
        presenter.loadContacts();
        waitFor(() -> !waves.refreshLayout.isRefreshing());

        // The add button opens the add menu; its invite entry closes it and opens Invite friends.
        main.findViewById(R.id.ibtnAdd).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.svAddOptions).getVisibility());
        main.findViewById(R.id.llBtnInviteFriends).performClick();
        assertNotNull(nextStarted(InviteFriendsNavigatorImpl.class));

        main.findViewById(R.id.llSearchButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.flSearch).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.flSearch).getVisibility());
    }

    @Test
    public void profileMenuOpensItsScreens() throws Exception {
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View profile = main.fragments[1].getView();
        profile.findViewById(R.id.poiAbout).performClick();
        assertNotNull(nextStarted(AboutNavigatorImpl.class));
        profile.findViewById(R.id.poiCredits).performClick();
        assertNotNull(nextStarted(CreditsNavigatorImpl.class));
        profile.findViewById(R.id.poiChoose).performClick();
        assertNotNull(nextStarted(InviteFriendsNavigatorImpl.class));
        profile.findViewById(R.id.btnInvite).performClick();
        assertNotNull(nextStarted(ChooseTheWayNavigatorImpl.class));
        profile.findViewById(R.id.poiAds).performClick();
        assertNotNull(nextStarted(AdsNavigatorImpl.class));
    }

    @Test
    public void profileEditsTheNameOnTheServer() throws Exception {
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View profile = main.fragments[1].getView();
        profile.findViewById(R.id.tvName).performClick();
        ((android.widget.EditText) profile.findViewById(R.id.etName)).setText("Zed");
        profile.findViewById(R.id.btnDone).performClick();
        android.widget.TextView name = profile.findViewById(R.id.tvName);
        waitFor(() -> "Zed".equals(name.getText().toString()));
        assertEquals("Zed", new org.json.JSONObject(server.call("GET", "/me/", null, token)).getString("nickname"));
    }

    @Test
    public void logoutDialogDeletesTheAccountOnTheServer() throws Exception {
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.fragments[1].getView().findViewById(R.id.btnAction).performClick();
        // Confirm the logout dialog, then pick "delete account" in the second one.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        waitFor(() -> nextStarted(SplashNavigatorImpl.class) != null);
        assertTrue(server.call("GET", "/me/", null, token).contains("Invalid token"));
    }
}
