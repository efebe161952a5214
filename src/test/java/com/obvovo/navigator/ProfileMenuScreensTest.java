/*
 * Robolectric tests for the profile-menu screens: the about screen's version label and social
 * links, newsletter subscription against a local TestServer, the credits list, the choose-the-way
 * pager, the ads list and the video ad player. Each test builds an activity, idles the main looper
 * so work posted during setup has run, then clicks views and checks the intents the screen
 * started, popped in order from the shadow's queue. The subscription test signs in first so the
 * request carries a token, then polls until the success toast shows before asking the server for
 * the stored email.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.obvovo.R;
import com.obvovo.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileMenuScreensTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheSocialLinksInTheBrowser() {
        AboutNavigatorImpl about = Robolectric.buildActivity(AboutNavigatorImpl.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String version = ((TextView) about.findViewById(R.id.waveVersion)).getText().toString();
        // The version text is passed as the failure message so a wrong label is shown; the check
        // expects the app name, one space, then the version, as in "<app name> 1.2".
        assertTrue(version, version.startsWith(about.getString(R.string.app_name) + " "));

        about.findViewById(R.id.btnOpenTwitter).performClick();
        // getNextStartedActivity removes and returns the oldest intent not yet read, so each
        // click's intent is read exactly once.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(BrowserNavigatorImpl.class.getName(), browser.getComponent().getClassName());
        assertEquals(about.getString(R.string.url_twitter), browser.getStringExtra("browser_url"));
    }

    @Test
    public void newsletterSubscriptionReachesTheServer() throws Exception {
        TestServer server = TestServer.start();
        // The returned token is reused below to read the account back through GET /me/.
        String token = MainScreenSession.signIn(server, "600100200", "Ann");
        AboutNavigatorImpl about = Robolectric.buildActivity(AboutNavigatorImpl.class).setup().get();
        ((EditText) about.findViewById(R.id.etEmail)).setText("ann@mail.example");
        about.findViewById(R.id.btnSubscribe).performClick();

        String expected = about.getString(R.string.about_suscribe_email_success);
        // The success toast only appears once the server has answered, so waiting for it keeps the
        // /me/ read from racing the subscription request.
        TestServer.waitUntil(() -> expected.equals(lastToast()));
        JSONObject me = new JSONObject(server.call("GET", "/me/", null, token));
        // The server is stopped only after the last call to it, and before the assertion so a
        // failing assert does not leave it running.
        server.stop();
        assertEquals("ann@mail.example", me.getString("email"));
    }

    @Test
    public void creditsChooseTheWayAndAdsShowTheirContent() {
        CreditsNavigatorImpl credits = Robolectric.buildActivity(CreditsNavigatorImpl.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((LinearLayout) credits.findViewById(R.id.llNames)).getChildCount() > 0);

        ChooseTheWayNavigatorImpl choose = Robolectric.buildActivity(ChooseTheWayNavigatorImpl.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager is expected to hold exactly nine pages.
        assertEquals(9, ((ViewPager) choose.findViewById(R.id.vpChoose)).getAdapter().getCount());

        AdsNavigatorImpl ads = Robolectric.buildActivity(AdsNavigatorImpl.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ads.findViewById(R.id.ivVideo1).performClick();
        Intent video = shadowOf(ads).getNextStartedActivity();
        assertEquals(VideoAdNavigatorImpl.class.getName(), video.getComponent().getClassName());
        assertEquals(ads.getString(R.string.url_video_wave1), video.getStringExtra("browser_url"));

        // The promo video player plays the ad's video and closes when it ends.
        VideoAdNavigatorImpl player = Robolectric.buildActivity(VideoAdNavigatorImpl.class, video).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.vvVideo));
        assertEquals(ads.getString(R.string.url_video_wave1), videoView.getVideoURIString());
        // START shows the player began playback during setup without any click.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        // Calling the completion listener by hand, with a null player, stands in for the video
        // reaching its end.
        videoView.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /**
     * Reads the message of the latest custom toast, or null when there is no toast, no custom
     * view, or no tvMessageWaveToast in it, so a waitUntil poll just keeps waiting instead of
     * throwing.
     */
    private static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView text = toast.getView().findViewById(R.id.tvMessageWaveToast);
        return text == null ? null : text.getText().toString();
    }
}
