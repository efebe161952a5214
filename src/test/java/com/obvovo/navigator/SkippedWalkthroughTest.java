package com.obvovo.navigator;

import static com.obvovo.navigator.FirstWaveWalkthroughTest.pull;
import static com.obvovo.navigator.FirstWaveWalkthroughTest.textShown;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvovo.R;
import com.obvovo.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui.WaveView;

/**
 * A new user who skips the first-wave walkthrough after sign-in. Its own class: the app's
 * process-wide objects keep the first test's contact sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SkippedWalkthroughTest extends FriendInTheAddressBook {

    @Test
    public void skippingTheFirstWaveEndsTheWalkthroughAndWaveNowAsksTheFriend() throws Exception {
        ActivityController<MainNavigatorImpl> controller = Robolectric.buildActivity(MainNavigatorImpl.class,
                FirstWaveWalkthroughTest.signIn(server)).setup();
        WaveView waves = (WaveView) controller.get().fragments[0];
        FirstWaveWalkthroughTest.letsGo(waves);
        String skip = waves.getString(R.string.walkthrough_first_wave_btn_purple);
        TestServer.waitUntil(() -> textShown(waves.rootView, skip) != null);
        textShown(waves.rootView, skip).performClick();

        // No step comes back: not on the next pulls, nor after leaving Main and coming back.
        String accepted = waves.getString(R.string.walkthrough_wendy_accepted_title);
        pull(waves);
        pull(waves);
        controller.pause().stop().restart().start().resume();
        pull(waves);
        assertNull(textShown(waves.rootView, accepted));
        assertNull(textShown(waves.rootView, waves.getString(R.string.walkthrough_first_wave_title)));
        assertTrue(waves.refreshLayout.isEnabled());

        // "Wave now" on the friend's row asks the friend, with no step on the wave screen.
        assertTrue(waves.rootView.findViewWithTag("+34600111222").isClickable());
        FirstWaveWalkthroughTest.waveNowAsksTheFriend(server, controller, waves);
    }
}
