/*
 * Each test starts a fresh StubServer and points the obvovo.server setting at it, which ServerUrls
 * reads when it rewrites URLs. tearDown clears that setting before it stops the server. The places
 * client answers through callbacks on other threads. So each call pairs an AtomicReference, which
 * keeps the result, with a latch counted once, and await turns that result into a value or a test
 * failure.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.Failure;
import app.callback.Success;
import app.core.AppPreferences;
import app.core.DisplayHelper;
import app.logging.LoggerFactory;
import network.ApiClient;
import okhttp3.OkHttpClient;
import stubs.server.StubServer;

/**
 * Meeting-point search through the places client over the stand-in server's shipped place list:
 * autocomplete finds a place by its name, and the place's id fetches the same place again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaceServiceImplTest {

    private StubServer server;
    private PlaceServiceImpl places;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The setting is a JVM-wide system property, so it is set before the client is built and
        // cleared again in tearDown.
        System.setProperty("obvovo.server", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(context);
        LoggerFactory logger = new LoggerFactory(context);
        places = new PlaceServiceImpl(new ApiClient(new OkHttpClient(), prefs,
                new AppVersionController(context, logger, null, prefs), new DisplayHelper(context, 0), logger), prefs);
    }

    @After
    public void tearDown() {
        // Cleared before stopping, so later tests in the same JVM do not inherit a base URL for a
        // server that is no longer running.
        System.clearProperty("obvovo.server");
        server.stop();
    }

    private static Object await(AtomicReference<Object> ref, CountDownLatch done) throws Exception {
        // Waits at most 10 seconds for the callback; a timeout fails with "no answer" rather than
        // hanging the build.
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        Object result = ref.get();
        // A Failure is rethrown as an AssertionError that wraps its exception, so the cause
        // appears in the report. Any other result is taken to be a Success and unwrapped.
        if (result instanceof Failure) {
            throw new AssertionError(((Failure<?>) result).getException());
        }
        return ((Success<?>) result).getValue();
    }

    @Test
    public void autocompleteFindsThePlaceAndItsIdFetchesItAgain() throws Exception {
        AtomicReference<Object> found = new AtomicReference<>();
        CountDownLatch searched = new CountDownLatch(1);
        // The callback is a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE after it stores the result and releases the latch.
        places.searchPlaces(new GeoPoint(40.41, -3.70, 0f), "plaza mayor", r -> {
            found.set(r);
            searched.countDown();
            return kotlin.Unit.INSTANCE;
        });
        @SuppressWarnings("unchecked")
        List<Place> list = (List<Place>) await(found, searched);
        assertEquals(1, list.size());
        Place place = list.get(0);
        assertEquals("Plaza Mayor", place.getName());
        assertEquals("Plaza Mayor, Madrid, Spain", place.getAddress());
        // Latitude and longitude are checked separately with a 1e-6 tolerance, so a swapped
        // coordinate pair fails here.
        assertEquals(40.4155, place.getLocation().getLatitude(), 1e-6);
        assertEquals(-3.7074, place.getLocation().getLongitude(), 1e-6);

        AtomicReference<Object> byId = new AtomicReference<>();
        CountDownLatch fetched = new CountDownLatch(1);
        // The id comes from the place the search returned, so this second call only succeeds if
        // search and lookup agree on ids.
        places.getPlaceById(place.getIdCompat(), r -> {
            byId.set(r);
            fetched.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertEquals("Plaza Mayor", ((Place) await(byId, fetched)).getName());
    }
}
