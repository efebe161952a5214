package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.obvovo.R;
import com.obvovo.data.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.ui.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
public class SharingScreensTest {

    @Test
    public void spreadTheWordSharesThroughTheChosenApp() {
        Application app = RuntimeEnvironment.getApplication();
        SpreadTheWordNavigatorImpl spread = Robolectric.buildActivity(SpreadTheWordNavigatorImpl.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        spread.findViewById(R.id.btnSpreadTwitter).performClick();
        Intent twitter = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(spread.getString(R.string.spread_the_word_body), twitter.getStringExtra(Intent.EXTRA_TEXT));

        // Slack is not installed: the user is told instead.
        shadowOf(app).checkActivities(true);
        spread.findViewById(R.id.btnSpreadSlack).performClick();
        assertEquals(spread.getString(R.string.share_error_slack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonMemberProfileInvitesBySmsAndWavesNow() {
        User user = new User();
        user.setNickname("Bob");
        user.setMsisdn("+34600999888");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProfileNonWaveUserNavigatorImpl.class)
                .putExtra("user", user);
        ProfileNonWaveUserNavigatorImpl profile = Robolectric.buildActivity(ProfileNonWaveUserNavigatorImpl.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        profile.findViewById(R.id.btnProfileNWUInviteBySms).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+34600999888", sms.getDataString());

        profile.findViewById(R.id.btnProfileNWUWaveNow).performClick();
        assertEquals(UnidirectionalNavigatorImpl.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserSendsMailtoLinksToTheMailApp() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BrowserNavigatorImpl.class)
                .putExtra("browser_url", "https://www.app.example/faq")
                .putExtra("action_bar_title", R.string.profile_option_faq);
        BrowserNavigatorImpl browser = Robolectric.buildActivity(BrowserNavigatorImpl.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = browser.findViewById(R.id.wvWebContainer);
        assertEquals("https://www.app.example/faq", ((ShadowWebView) shadowOf(web)).getLastLoadedUrl());

        BrowserFragment fragment = (BrowserFragment) browser.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertNotNull(fragment);
        ((ShadowWebView) shadowOf(web)).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@app.example?subject=Hi");
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@app.example", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
