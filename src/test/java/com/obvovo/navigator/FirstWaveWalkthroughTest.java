package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvovo.AppStart;
import com.obvovo.R;
import com.obvovo.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.presenter.SigninPresenter;
import app.ui.SignInFragment;
import app.ui.WaveView;

/**
 * A new user's first waves: after sign-in (here) or sign-up (SignupNavigatorImplTest), the
 * walkthrough leads to a wave with the guide user once, and later waves go to the chosen friend.
 * Its own class: the app's process-wide objects keep the first test's contact sync.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstWaveWalkthroughTest extends FriendInTheAddressBook {

    @Test
    public void registeredUserSignsInAndReachesMainWhereTheFirstWaveGoesToTheGuide() throws Exception {
        firstWaveGoesToTheGuideThenToTheFriend(server, signIn(server), token(server, "+12015550123", "secret1"));
    }

    /** A registered user signs in on this phone; returns the Main screen onboarding opens. */
    static Intent signIn(TestServer server) throws Exception {
        Onboarding.register(server, "ES", "600111222", "x");
        Onboarding.register(server, "US", "2015550123", "secret1");
        SignupNavigatorImpl signup = Onboarding.openSignup(false);
        SignInFragment view = signup.signInFragment;
        view.phoneInput.setText("2015550123");
        view.nextButton.performClick();
        TestServer.waitUntil(() -> view.passwordInput.isShown());
        view.passwordInput.setText("secret1");
        view.nextButton.performClick();
        TestServer.waitUntil(() -> ((SigninPresenter) view.presenter).step == 2);

        view.nextButton.performClick();
        Onboarding.allowPermission(signup);
        view.nextButton.performClick();
        Onboarding.allowPermission(signup);
        return Onboarding.syncAndOpenMain();
    }

    /**
     * Main as onboarding leaves it: the welcome dialog shows once, the guide's wave runs as the app
     * leads it, and after it "Wave now" on the friend's row asks the friend for a wave.
     */
    static void firstWaveGoesToTheGuideThenToTheFriend(TestServer server, Intent intent, String token) throws Exception {
        ActivityController<MainNavigatorImpl> controller = Robolectric.buildActivity(MainNavigatorImpl.class, intent).setup();
        WaveView waves = (WaveView) controller.get().fragments[0];
        letsGo(waves);

        // The guide's row, left clickable, opens the wave screen; "Wave now" starts the guide's wave.
        waves.rootView.findViewWithTag("+1212555WAVE").performClick();
        controller.pause();
        AppStart.start(Onboarding.opened(WaveConfigurationNavigatorImpl.class, 5000)).findViewById(R.id.btnWaveConfPositive).performClick();
        TestServer.waitUntil(() -> {
            JSONArray mine = waves(server, token);
            return mine.length() == 1 && mine.optJSONObject(0).optInt("state") == 1;
        });

        // Back on Main, the app points at the running guide's wave; the user goes on.
        controller.resume();
        String next = waves.getString(R.string.walkthrough_wendy_accepted_btn_purple);
        pullUntil(waves, () -> textShown(waves.rootView, next) != null);
        textShown(waves.rootView, next).performClick();

        waveNowAsksTheFriend(server, controller, waves);
        controller.resume();
        // Two more pulls (the first may sync the contacts again, the second then refreshes the list).
        pull(waves);
        pull(waves);
        assertEquals(1, welcomeDialogs(waves.getString(R.string.walkthrough_first_screen_dialog_title)).size());
    }

    /** The user pulls until the welcome dialog shows, then taps "Let's go". */
    static void letsGo(WaveView waves) {
        String welcome = waves.getString(R.string.walkthrough_first_screen_dialog_title);
        pullUntil(waves, () -> welcomeDialogs(welcome).size() == 1);
        welcomeDialogs(welcome).get(0).findViewById(R.id.btnPositive).performClick();
    }

    /**
     * The friend's row opens the wave screen, which shows no walkthrough step; its "Wave now" puts
     * the friend in a wave on the server.
     */
    static void waveNowAsksTheFriend(TestServer server, ActivityController<MainNavigatorImpl> controller, WaveView waves) throws Exception {
        String friend = "+34600111222";
        TestServer.waitUntil(() -> waves.rootView.findViewWithTag(friend) != null && waves.rootView.findViewWithTag(friend).isClickable());
        waves.rootView.findViewWithTag(friend).performClick();
        controller.pause();
        Activity wave = AppStart.start(Onboarding.opened(WaveConfigurationNavigatorImpl.class, 5000));
        assertNull(textShown(wave.getWindow().getDecorView(), wave.getString(R.string.walkthrough_choose_duration_title)));
        wave.findViewById(R.id.btnWaveConfPositive).performClick();
        String friendToken = token(server, friend, "x");
        TestServer.waitUntil(() -> waves(server, friendToken).length() == 1);
    }

    /** One pull of the list, until its spinner stops. */
    static void pull(WaveView waves) {
        waves.refreshLayout.setRefreshing(true);
        pullListener(waves).onRefresh();
        TestServer.waitUntil(() -> !waves.refreshLayout.isRefreshing());
    }

    static String token(TestServer server, String msisdn, String password) throws Exception {
        return new JSONObject(server.post("/api-token-auth/",
                "{\"username\":\"" + msisdn + "\",\"password\":\"" + password + "\"}")).getString("token");
    }

    /**
     * The user pulls the list down until what the test waits for shows (a pull soon after the last
     * contact sync refreshes the list; a later one syncs the contacts again).
     */
    static void pullUntil(WaveView waves, BooleanSupplier shown) {
        SwipeRefreshLayout.OnRefreshListener pull = pullListener(waves);
        TestServer.waitUntil(() -> {
            if (shown.getAsBoolean()) {
                return true;
            }
            if (!waves.refreshLayout.isRefreshing()) {
                waves.refreshLayout.setRefreshing(true);
                pull.onRefresh();
            }
            return false;
        });
    }

    /** What the list's pull-down gesture calls. */
    static SwipeRefreshLayout.OnRefreshListener pullListener(WaveView waves) {
        return ReflectionHelpers.getField(waves.refreshLayout, "mListener");
    }

    static JSONArray waves(TestServer server, String token) {
        try {
            return new JSONObject(server.call("GET", "/waves/", null, token)).getJSONArray("waves");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    static List<Dialog> welcomeDialogs(String title) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.tvTitle) != null
                && title.equals(((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString())).collect(Collectors.toList());
    }

    /** The view drawn under root whose text reads as given, or null. */
    static View textShown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
