/*
 * Each test builds WaveDataSourceImpl by hand over one WaveDatabaseHelper and a StubServer that
 * the obvovo.server setting points at. Server calls and the local tables are exercised together.
 * Accounts are made with plain OkHttp register and login calls. The API token held in the shared
 * AppPreferences decides which account each data-source call acts as. Results come back as
 * ValueHolder, whose flags the tests compare with HTTP status codes and whose value holds the
 * parsed entity.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveContacts;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.data.entity.DB.UserDB;
import com.obvovo.data.entity.DB.WaveChatMemberDB;
import com.obvovo.data.entity.DB.WaveDB;
import com.obvovo.data.entity.DB.WaveMemberDB;
import com.obvovo.data.entity.request.CreateWaveRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import app.core.AppPreferences;
import app.core.DisplayHelper;
import app.core.WaveDatabaseHelper;
import app.logging.LoggerFactory;
import network.ApiClient2;
import network.JsonMapper;
import network.TrustConfig;
import network.ValueHolder;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.server.StubServer;

/**
 * A wave between two accounts through the data layer and the stand-in server: created by one,
 * accepted by the other, kept in the local tables; a wave the user cannot see fails with 404.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WaveDataSourceImplTest {

    private StubServer server;
    /**
     * Kept as a field because the wave test switches the API token between two accounts through
     * it.
     */
    private AppPreferences prefs;
    private WaveDataSourceImpl source;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("obvovo.server", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(context);
        LoggerFactory logger = new LoggerFactory(context);
        TrustConfig trust = new TrustConfig();
        DisplayHelper connectivity = new DisplayHelper(context, 0);
        // One database helper backs every table object below, so the wave, member and chat-member
        // tables read and write the same database.
        WaveDatabaseHelper db = new WaveDatabaseHelper(context);
        // The same member table instance goes both to WaveDB and to the data source.
        WaveMemberDB memberDB = new WaveMemberDB(db, logger, new UserDB(db, logger));
        // Four ApiClient2 instances, one per response shape: Wave, WaveContacts, Unidirectional
        // and a raw ArrayList. The argument after prefs is null.
        source = new WaveDataSourceImpl(
                new ApiClient2<>(new JsonMapper<>(Wave.class), prefs, trust, logger, connectivity),
                new ApiClient2<>(new JsonMapper<>(WaveContacts.class), prefs, trust, logger, connectivity),
                new ApiClient2<>(new JsonMapper<>(Unidirectional.class), prefs, trust, logger, connectivity),
                new ApiClient2<>(new JsonMapper<>(ArrayList.class), prefs, trust, logger, connectivity),
                prefs, null,
                new WaveDB(db, logger, memberDB), memberDB,
                new WaveChatMemberDB(db, logger, new UserDB(db, logger)), logger);
    }

    @After
    public void tearDown() {
        System.clearProperty("obvovo.server");
        server.stop();
    }

    /** Registers an account on the stand-in server and returns {id, token}. */
    private String[] account(String phone) throws Exception {
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.parse("application/json");
        // The registration response is closed unread; only the login that follows has to succeed.
        // The login username is the phone number behind +34, the calling code for the country ES
        // given at registration.
        http.newCall(new Request.Builder().url(server.baseUrl() + "/register_v2/")
                .post(RequestBody.create(json, "{\"country\":\"ES\",\"raw_phone_number\":\"" + phone
                        + "\",\"app_password\":\"secret\"}")).build()).execute().close();
        try (Response login = http.newCall(new Request.Builder().url(server.baseUrl() + "/api-token-auth/")
                .post(RequestBody.create(json, "{\"username\":\"+34" + phone + "\",\"password\":\"secret\"}"))
                .build()).execute()) {
            // If the login fails and the body lacks id or token, getAsString on the missing member
            // throws, and the test stops here.
            JsonObject body = JsonParser.parseString(login.body().string()).getAsJsonObject();
            return new String[]{body.get("id").getAsString(), body.get("token").getAsString()};
        }
    }

    @Test
    public void waveCreatedByOneAccountIsAcceptedByTheOtherAndStoredLocally() throws Exception {
        String[] owner = account("600000001");
        String[] partner = account("600000002");

        // From here the data-source calls act as the owner.
        prefs.setApiToken(owner[1]);
        // The partner is invited by the numeric id parsed from its login answer.
        ValueHolder created = source.createWave(new CreateWaveRequest(null,
                Collections.singletonList(Long.valueOf(partner[0])), null, 3_600_000L));
        // A new wave is expected to answer 201 and to start in WAITING until the partner responds.
        assertEquals(201, created.getFlags());
        Wave wave = (Wave) created.value;
        assertEquals(WaveStatus.WAITING, wave.getState());
        // It is saved locally first, so getChatIdOfWave can find the chat by the wave's safeId.
        source.saveWave(wave);
        assertEquals(wave.getChatId(), source.getChatIdOfWave(wave.safeId()));

        // Switching the token makes the accept come from the invited partner rather than the
        // owner.
        prefs.setApiToken(partner[1]);
        ValueHolder accepted = source.acceptWaveRequest(wave);
        assertEquals(200, accepted.getFlags());
        // The accepted copy is saved over the stored one, so findWaveById below sees the new
        // state.
        source.saveWave((Wave) accepted.value);

        Wave stored = source.findWaveById(wave.safeId());
        assertNotNull(stored);
        assertEquals(WaveStatus.ACTIVE, stored.getState());
        // Two members, the owner and the partner, and the wave now counts as the single active
        // one.
        assertEquals(2, stored.getWaveMembers().size());
        assertEquals(1, source.getActiveWaveCount());
    }

    @Test
    public void unknownWaveFailsWithNotFound() throws Exception {
        // Any registered account serves here; the call only needs a valid token.
        prefs.setApiToken(account("600000003")[1]);
        // No wave was created in this test, so id 999 names none that this account can see.
        ValueHolder response = source.getWave(999L);
        assertEquals(404, response.getFlags());
        // A failed fetch stores nothing locally.
        assertNull(source.findWaveById(999L));
    }
}
