package com.obvovo;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The stand-in server for one test, with the app's base-URL setting pointed at it, and plain HTTP
 * calls to its admin and API endpoints.
 */
public final class TestServer {

    public final StubServer server;

    private TestServer(StubServer server) {
        this.server = server;
    }

    public static TestServer start() {
        StubServer server = StubServer.start(0);
        System.setProperty("obvovo.server", server.baseUrl());
        return new TestServer(server);
    }

    public void stop() {
        System.clearProperty("obvovo.server");
        server.stop();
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
        long end = System.currentTimeMillis() + 10000;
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
        fail("condition not reached in 10 s");
    }
}
