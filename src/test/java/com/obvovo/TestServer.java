package com.obvovo;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The stand-in server for one test, with the app's base-URL setting pointed at it, and plain HTTP
 * calls to its admin and API endpoints.
 */
public final class TestServer {

    /** The app's own code, and the calls that it hands to OkHttp and the storage stand-in. */
    private static final Pattern APP_CODE =
            Pattern.compile("(app|push|network|com\\.obvovo|com\\.evtadex|okhttp3\\.RealCall|com\\.google\\.firebase\\.storage)[.$]");

    public final StubServer server;

    private TestServer(StubServer server) {
        this.server = server;
    }

    public static TestServer start() {
        StubServer server = StubServer.start(0);
        System.setProperty("obvovo.server", server.baseUrl());
        forgetRealtimeDatabase();
        return new TestServer(server);
    }

    /**
     * Empties the in-memory realtime database, which lives as long as the test JVM: its tree and
     * the listeners that an earlier test's screens left registered, which a write to the same
     * path would otherwise call into this test.
     */
    private static void forgetRealtimeDatabase() {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            Field root = FirebaseDatabase.class.getDeclaredField("root");
            Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
            Field lock = FirebaseDatabase.class.getDeclaredField("lock");
            root.setAccessible(true);
            registrations.setAccessible(true);
            lock.setAccessible(true);
            synchronized (lock.get(database)) {
                root.set(database, null);
                ((List<?>) registrations.get(database)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app's work on other threads has ended (its replies would otherwise reach the
     * next test's main looper), then stops the server.
     */
    public void stop() {
        awaitAppThreads();
        System.clearProperty("obvovo.server");
        server.stop();
    }

    /**
     * Waits, with a deadline, until no thread but the caller's runs the app's own code. A thread
     * asleep between the ticks of one of the app's periodic loops (the wave timer's and the link's
     * once-a-minute refresh) has nothing in flight and is not waited for.
     */
    public static void awaitAppThreads() {
        long end = System.currentTimeMillis() + 30000;
        String busy;
        while ((busy = busyAppThreads()) != null) {
            if (System.currentTimeMillis() > end) {
                fail("app work still running after 30 s:\n" + busy);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static String busyAppThreads() {
        if (pendingRealtimeAcks()) {
            return "realtime database acknowledgements pending";
        }
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            if (t.getKey() == Thread.currentThread() || !t.getKey().isAlive()
                    || (stack.length > 0 && stack[0].getClassName().equals(Thread.class.getName())
                    && stack[0].getMethodName().equals("sleep"))) {
                continue;
            }
            for (StackTraceElement frame : stack) {
                if (APP_CODE.matcher(frame.getClassName()).lookingAt()) {
                    return t.getKey().getName() + " " + Arrays.toString(stack);
                }
            }
        }
        return null;
    }

    /** Whether a realtime write still waits for its acknowledgement (the app acts on it). */
    private static boolean pendingRealtimeAcks() {
        try {
            Field acks = DatabaseReference.class.getDeclaredField("ACKS");
            acks.setAccessible(true);
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) acks.get(null);
            return !executor.getQueue().isEmpty() || executor.getActiveCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public String get(String path) {
        return call("GET", path, null, null);
    }

    public String post(String path, String json) {
        return call("POST", path, json, null);
    }

    public String call(String method, String path, String json, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "JWT " + token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            return body.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /**
     * Runs the main looper until the condition holds (work on other threads posts back to it).
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 30 s");
    }
}
