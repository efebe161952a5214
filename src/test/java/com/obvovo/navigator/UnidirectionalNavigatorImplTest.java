package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovo.R;
import com.obvovo.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UnidirectionalNavigatorImplTest {

    private final TestServer server = TestServer.start();
    private String token;

    @Before
    public void signIn() {
        JsonObject account = JsonParser.parseString(server.post("/register_v2/",
                "{\"country\":\"ES\",\"raw_phone_number\":\"600000001\",\"app_password\":\"secret1\"}")).getAsJsonObject();
        String msisdn = account.get("msisdn").getAsString();
        JsonObject login = JsonParser.parseString(server.post("/api-token-auth/",
                "{\"username\":\"" + msisdn + "\",\"password\":\"secret1\"}")).getAsJsonObject();
        token = login.get("token").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit()
                .putString("ownuser_api_token", token)
                .putLong("ownuser_id", login.get("id").getAsLong())
                .putString("ownuser_msisdn", msisdn)
                .putString("ownuser_nickname", "Ana")
                .putBoolean("ownuser_registered", true)
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JsonObject link(long id) {
        return JsonParser.parseString(server.call("GET", "/unidirectional/" + id + "/", null, token)).getAsJsonObject();
    }

    @Test
    public void createsSharesCopiesExtendsAndStopsTheLink() {
        UnidirectionalNavigatorImpl activity = Robolectric.buildActivity(UnidirectionalNavigatorImpl.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        View active = activity.findViewById(R.id.llUnidirectionalActive);
        assertEquals(View.GONE, active.getVisibility());

        // SMS: no link yet, so one is created on the server, then sent
        activity.findViewById(R.id.btnUniShareSms).performClick();
        TestServer.waitUntil(() -> active.getVisibility() == View.VISIBLE);
        String url = ((TextView) activity.findViewById(R.id.tvUnidirectionalLink)).getText().toString();
        assertTrue(url, url.contains("/share/"));
        Intent sms = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(url));
        long id = Long.parseLong(url.replaceAll(".*/share/(\\d+)/?$", "$1"));
        assertEquals(900000L, link(id).get("duration").getAsLong());

        // the running link is shared directly through the chooser ("more")
        activity.findViewById(R.id.btnUniShareMore).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowApp.getNextStartedActivity().getAction());

        activity.findViewById(R.id.llUnidirectionalLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // extend by the first request time (15 minutes)
        activity.findViewById(R.id.btnUniExtend).performClick();
        TestServer.waitUntil(() -> link(id).get("duration").getAsLong() == 1800000L);

        // stop: the server ends the link and the screen goes back to the inactive state
        activity.findViewById(R.id.btnUniStop).performClick();
        TestServer.waitUntil(() -> active.getVisibility() == View.GONE);
        assertTrue(!link(id).get("active").getAsBoolean());
    }
}
