/*
 * Robolectric tests for sharing and invitations: the spread-the-word buttons, a non-member's
 * profile, the invite-friends list and the in-app browser's handling of mailto links. Each test
 * builds an activity, taps a button or list row and checks the intent that follows, read from the
 * application's or the activity's started-activity queue. Some checks depend on what is installed:
 * the Facebook share falls back to the SDK's web dialog, and with activity checking on, the Slack
 * share fails and shows a toast.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import com.obvovo.R;
import com.obvovo.PhoneBook;
import com.obvovo.TestServer;
import com.obvovo.data.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.di.AppComponent;
import app.dialog.FilterableAdapter;
import app.ui.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
public class SharingScreensTest {

    @Test
    public void spreadTheWordSharesThroughTheChosenApp() {
        Application app = RuntimeEnvironment.getApplication();
        SpreadTheWordNavigatorImpl spread = Robolectric.buildActivity(SpreadTheWordNavigatorImpl.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        spread.findViewById(R.id.btnSpreadTwitter).performClick();
        // The share intent is read from the application's shadow, not from the activity's.
        Intent twitter = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        // The intent names the Twitter app's package, so only that app can receive the text.
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(spread.getString(R.string.spread_the_word_body), twitter.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook's app is not installed: its ShareDialog falls back to the web feed dialog,
        // shown by the SDK's FacebookActivity (INTERNET is granted at install on a phone).
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        spread.findViewById(R.id.btnSpreadFacebook).performClick();
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The SDK packs the dialog's method arguments into the intent; NativeProtocol unpacks them
        // so the feed action, link and quote can be checked.
        Bundle feed = NativeProtocol.getMethodArgumentsFromIntent(facebook);
        assertEquals("feed", feed.getString("action"));
        assertEquals(spread.getString(R.string.url_download_wave), feed.getBundle("params").getString("link"));
        assertEquals(spread.getString(R.string.spread_the_word_body), feed.getBundle("params").getString("quote"));

        // Slack is not installed: the user is told instead.
        shadowOf(app).checkActivities(true);
        spread.findViewById(R.id.btnSpreadSlack).performClick();
        assertEquals(spread.getString(R.string.share_error_slack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonMemberProfileInvitesBySmsMailWhatsappAndMessengerAndWavesNow() {
        User user = new User();
        user.setNickname("Bob");
        user.setMsisdn("+34600999888");
        user.setEmail("bob@mail.example");
        // The user travels as the "user" extra; its msisdn and email become the sms and mail URIs
        // checked below.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProfileNonWaveUserNavigatorImpl.class)
                .putExtra("user", user);
        ProfileNonWaveUserNavigatorImpl profile = Robolectric.buildActivity(ProfileNonWaveUserNavigatorImpl.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        profile.findViewById(R.id.btnProfileNWUInviteBySms).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number is used as given, plus sign included.
        assertEquals("smsto:+34600999888", sms.getDataString());

        profile.findViewById(R.id.btnProfileNWUInviteByEmail).performClick();
        assertEquals("mailto:bob@mail.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.btnProfileNWUInviteByWhatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        profile.findViewById(R.id.btnProfileNWUInviteByFacebookMessenger).performClick();
        assertEquals("com.facebook.orca", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());

        // Wave now is started from the profile activity, so its intent is read from the activity's
        // shadow.
        profile.findViewById(R.id.btnProfileNWUWaveNow).performClick();
        assertEquals(UnidirectionalNavigatorImpl.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteFriendsListsAddressBookContactsNotOnTheAppAndOpensTheirProfile() {
        // The phone book is filled with the contacts shared with MainNavigatorImplTest.
        PhoneBook.install(MainNavigatorImplTest.PHONE_CONTACTS);
        // The address book as the first contact sync stored it (nobody in it marked as on the app).
        AppComponent.getInstance().getUserRepository().readPhoneContacts(null);
        InviteFriendsNavigatorImpl invite = Robolectric.buildActivity(InviteFriendsNavigatorImpl.class).setup().get();
        FilterableAdapter friends = invite.inviteFragment.adapter;
        // Four contacts are expected once the adapter has loaded them.
        TestServer.waitUntil(() -> friends.getItemCount() == 4);

        RecyclerView list = invite.findViewById(R.id.rwEntityList).findViewById(R.id.rvList);
        // A manual measure and layout makes the RecyclerView bind its rows, so child 0 exists to
        // be clicked.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(invite).getNextStartedActivity();
        assertEquals(ProfileNonWaveUserNavigatorImpl.class.getName(), profile.getComponent().getClassName());
        // The profile must receive the same user as the adapter's first item, compared with equals
        // after the extra is serialized.
        assertEquals(friends.getItem(0), profile.getSerializableExtra("user"));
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
        // The query is stripped from the data URI and the subject moves into EXTRA_SUBJECT.
        assertEquals("mailto:help@app.example", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
