// Stand-in for the app's servers, written for tests and local runs. One HTTP server on 127.0.0.1
// answers, on one base URL, the app's REST API (accounts, countries, contacts, chats, waves,
// share links), the version JSON and health check, OSRM-style routes, the places API, the rewards
// API, phone verification and Instagram's login page, code exchange and user call. All work is
// done in memory (StubData); admin calls under /stub/ let tests read and set state.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.StubData.Chat;
import stubs.server.StubData.Member;
import stubs.server.StubData.Place;
import stubs.server.StubData.Rewards;
import stubs.server.StubData.Share;
import stubs.server.StubData.User;
import stubs.server.StubData.Wave;

import static stubs.server.StubData.*;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Object lock = new Object();
    private StubData d = new StubData();

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        loadPlaces();
    }

    /** The place list shipped beside this class (places.json), which the places API searches. */
    private void loadPlaces() {
        try (java.io.Reader in = new java.io.InputStreamReader(
                StubServer.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) addPlace(e.getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer s = new StubServer(http, pool);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server listening at " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- plumbing ----------------------------------------------------------------------------

    private record Res(int status, String type, byte[] body, String location) {
        Res(int status, String type, byte[] body) { this(status, type, body, null); }
    }

    /** Ends a request early with a status and a JSON body. */
    @SuppressWarnings("serial")
    private static final class Halt extends RuntimeException {
        final int status;
        final JsonElement body;

        Halt(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }

        Halt(int status, String detail) { this(status, obj("detail", detail)); }
    }

    private final class Req {
        final HttpExchange ex;
        final String method;
        final String[] seg;
        final Map<String, String> q = new HashMap<>();
        final byte[] body;
        final List<String> args = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            seg = path.isEmpty() ? new String[0] : path.split("/");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (kv.isEmpty()) continue;
                    q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            body = ex.getRequestBody().readAllBytes();
        }

        /** True when the method is one of "A|B" and the path matches; "*" segments go to args. */
        boolean is(String methods, String pattern) {
            if (!("|" + methods + "|").contains("|" + method + "|")) return false;
            String[] p = pattern.split("/");
            if (p.length != seg.length) return false;
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) args.add(seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            return true;
        }

        String arg(int i) { return args.get(i); }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        String text() { return new String(body, StandardCharsets.UTF_8); }

        JsonElement any() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e == null ? JsonNull.INSTANCE : e;
            } catch (RuntimeException e) {
                throw new Halt(400, "Malformed JSON body");
            }
        }

        JsonObject json() {
            String ct = header("Content-Type");
            JsonElement e = body.length == 0 || ct != null && ct.startsWith("multipart/") ? JsonNull.INSTANCE : any();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The signed-in user from the Authorization header ("JWT t", "Token t" or bare "t"). */
        User me() {
            String h = header("Authorization");
            if (h == null || h.isBlank()) throw new Halt(401, "Authentication credentials were not provided.");
            String t = h.trim();
            t = t.substring(t.lastIndexOf(' ') + 1);
            Long id = d.tokens.get(t);
            User u = id == null ? null : d.users.get(id);
            if (u == null || u.deleted) throw new Halt(401, "Invalid token.");
            return u;
        }

        /** Scheme and host the client used, so URLs handed out point back at this server. */
        String host() {
            String h = header("Host");
            return h == null ? baseUrl() : "http://" + h;
        }

        Locale lang() {
            String h = header("Accept-Language");
            Locale l = h == null ? Locale.ENGLISH : Locale.forLanguageTag(h.split(",")[0].trim());
            return l.getLanguage().isEmpty() ? Locale.ENGLISH : l;
        }
    }

    private void handle(HttpExchange ex) {
        Res res;
        try {
            Req r = new Req(ex);
            synchronized (lock) {
                res = route(r);
            }
        } catch (Halt h) {
            res = json(h.status, h.body);
        } catch (Exception e) {
            res = json(500, obj("detail", String.valueOf(e)));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", res.type());
            if (res.location() != null) ex.getResponseHeaders().set("Location", res.location());
            boolean none = res.body() == null || res.body().length == 0 || res.status() == 204;
            ex.sendResponseHeaders(res.status(), none ? -1 : res.body().length);
            if (!none) ex.getResponseBody().write(res.body());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Res ok(JsonElement body) { return json(200, body); }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Builds a JSON object from name, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, ((JsonElement) v).deepCopy());
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Long lng(JsonObject o, String k) {
        String s = str(o, k);
        try {
            return s == null || s.isBlank() ? null : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Halt(400, obj(k, arr("A valid number is required.")));
        }
    }

    private static Double dbl(String s) {
        try {
            return s == null ? null : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<Long> longs(JsonObject o, String k) {
        List<Long> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) return out;
        for (JsonElement x : e.getAsJsonArray()) {
            JsonElement v = x.isJsonObject() ? x.getAsJsonObject().get("id") : x;
            try {
                out.add((long) Double.parseDouble(v.getAsString()));
            } catch (RuntimeException ex) {
                throw new Halt(400, obj(k, arr("Invalid user id " + x)));
            }
        }
        return out;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : new JsonPrimitive(String.valueOf(i)));
        return a;
    }

    private static boolean empty(String s) { return s == null || s.isBlank(); }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- routing -----------------------------------------------------------------------------

    private Res route(Req r) {
        if (r.seg.length > 0 && r.seg[0].equals("stub")) return admin(r);
        if (d.down) throw new Halt(503, "Service unavailable");
        // Calls without a user: health, versions, accounts before sign-in, other services.
        if (r.is("GET", "health-check")) return ok(obj("status", "ok"));
        if (r.is("GET", "prod.json") || r.is("GET", "installation-device/get_app_versions")) return ok(d.version);
        if (r.is("GET", "countries")) return ok(GSON.toJsonTree(countries(r.lang())));
        if (r.is("GET", "check_user/*")) return checkUser(r.arg(0));
        if (r.is("POST", "register_v2")) return register(r);
        if (r.is("POST", "api-token-auth")) return login(r);
        if (r.is("POST", "create_password/*") || r.is("POST", "reset_password/*")) return setPassword(r);
        if (r.is("GET", "media/*")) return media(r.arg(0));
        if (r.seg.length >= 4 && r.seg[0].equals("v0") && r.seg[1].equals("b") && r.seg[3].equals("o")) return storageObject(r);
        if (r.is("GET", "share/*")) return openShare(r);
        if (r.is("GET", "route/v1/*/*")) return osrm(r.arg(0), r.arg(1));
        if (r.is("GET", "v1/autocomplete")) return autocomplete(r);
        if (r.is("GET", "v1/reverse")) return reverse(r);
        if (r.is("GET", "v1/place")) return placesById(r);
        if (r.is("GET", "oauth/authorize")) return instagramLogin(r);
        if (r.is("POST", "oauth/access_token")) return instagramToken(r);
        if (r.is("GET", "v1/users/self")) return instagramUser(r, r.q.get("access_token"));
        if (r.is("GET", "home")) return ok(rewardsHome(addr(r.q.get("address"))));
        if (r.is("GET", "geo/transactions")) return ok(rewardsTransactions(addr(r.q.get("address"))));
        if (r.is("POST", "protected/json/phones/verification/start")) return verifyStart(r);
        if (r.is("GET|POST", "protected/json/phones/verification/check")) return verifyCheck(r);
        // Calls for the signed-in user.
        if (r.is("GET", "me")) return ok(userJson(r.me(), true));
        if (r.is("PATCH|PUT", "me")) return patchMe(r.me(), r.json());
        if (r.is("DELETE", "me")) return deleteMe(r.me());
        if (r.is("POST|PUT", "me/photo")) return photo(r.me(), r);
        if (r.is("POST", "me/change_password")) return changePassword(r.me(), r.json());
        if (r.is("GET|POST|PATCH", "me/social_info")) return social(r.me(), r);
        if (r.is("POST", "me/logout")) return logout(r);
        if (r.is("POST", "installation-device")) return pushToken(r.me(), r.json());
        if (r.is("POST", "subscribe_newsletter")) return newsletter(r.me(), r.json());
        if (r.is("GET|POST", "update-location")) return updateLocation(r.me(), r);
        if (r.is("POST", "agenda-contacts/sincronize_phone_book")
                || r.is("POST", "agenda-contacts/sincronize_phone_book_push")) return syncContacts(r.me(), r.any());
        if (r.is("DELETE", "agenda-contacts")) return removeContacts(r.me(), r.any());
        if (r.is("GET", "contacts")) return ok(knownContacts(r.me()));
        if (r.is("POST", "chat")) return createChat(r.me(), r.json());
        if (r.is("GET", "chat/*")) return ok(chatJson(chat(r.me(), r.arg(0))));
        if (r.is("PATCH|PUT", "chat/*")) return renameChat(r.me(), r.arg(0), r.json());
        if (r.is("DELETE", "chat/*")) return leaveChat(r.me(), r.arg(0));
        if (r.is("POST", "chat/*/edit_members")) return editChatMembers(r.me(), r.arg(0), r.json());
        if (r.is("GET", "waves")) return listWaves(r.me());
        if (r.is("POST", "waves")) return createWave(r.me(), r.json());
        if (r.is("POST", "send_wave_yourself")) return ok(obj("sent", true, "user", r.me().id));
        if (r.is("POST", "team-wave/*/waves")) return waveAction(r.me(), r.arg(0), "accept", r);
        if (r.seg.length >= 2 && r.seg[0].equals("waves")) return waveCall(r);
        if (r.seg.length >= 1 && r.seg[0].equals("unidirectional")) return shareCall(r);
        throw new Halt(404, "Not found.");
    }

    // ---- accounts ----------------------------------------------------------------------------

    private JsonObject userJson(User u, boolean self) {
        JsonObject o = obj("id", u.id, "raw_phone_number", u.raw, "msisdn", u.msisdn, "nickname", u.nickname,
                "photo", u.photo, "last_location", u.lastLocation, "last_location_update_at", u.lastLocationAt);
        if (self) {
            o.addProperty("email", u.email);
            o.addProperty("country", u.country);
            o.addProperty("installation_id", u.installationId);
            o.addProperty("username", u.msisdn);
        }
        return o;
    }

    /** The account answer the sign-in screens read: the user plus the login name and password. */
    private JsonObject accountJson(User u) {
        JsonObject o = userJson(u, true);
        o.addProperty("password", u.apiPassword);
        return o;
    }

    private Res checkUser(String phone) {
        User u = d.byMsisdn(msisdn(phone, null));
        if (u == null) return json(404, obj("registered", false, "message", "User not found", "password", false));
        return ok(obj("registered", true, "message", "User registered", "password", u.appPassword != null));
    }

    private Res register(Req r) {
        JsonObject b = r.json();
        String country = str(b, "country") == null ? "" : str(b, "country").toUpperCase(Locale.ROOT);
        Integer dial = DIAL_CODES.get(country);
        if (dial == null) throw new Halt(400, obj("country", arr("Unknown country '" + country + "'.")));
        String number = msisdn(str(b, "raw_phone_number"), dial);
        if (number == null) throw new Halt(400, obj("raw_phone_number", arr("This field is required.")));
        String pw = str(b, "app_password");
        boolean force = "true".equals(str(b, "force"));
        User u = d.byMsisdn(number);
        int status = 200;
        if (u == null) {
            u = new User();
            u.id = d.nextUser++;
            u.msisdn = number;
            u.created = d.now();
            u.apiPassword = randomHex(16);
            d.users.put(u.id, u);
            status = 201;
        } else if (u.appPassword != null && !force && !u.appPassword.equals(pw)) {
            throw new Halt(400, obj("app_password", arr("Wrong password.")));
        }
        if (!empty(pw)) u.appPassword = pw;
        u.raw = str(b, "raw_phone_number");
        u.country = country;
        if (str(b, "installation_id") != null) u.installationId = str(b, "installation_id");
        return json(status, accountJson(u));
    }

    private Res login(Req r) {
        JsonObject b = r.json();
        String name = str(b, "username"), pw = str(b, "password");
        User u = empty(name) ? null : d.byMsisdn(msisdn(name, null));
        if (u == null || empty(pw) || !(pw.equals(u.apiPassword) || pw.equals(u.appPassword))) {
            throw new Halt(400, obj("non_field_errors", arr("Unable to log in with provided credentials.")));
        }
        String token = null;
        for (Map.Entry<String, Long> e : d.tokens.entrySet()) if (e.getValue() == u.id) token = e.getKey();
        if (token == null) d.tokens.put(token = randomHex(20), u.id);
        return ok(obj("token", token, "id", u.id, "username", u.msisdn, "msisdn", u.msisdn, "nickname", u.nickname));
    }

    /** create_password/{phone}/ and reset_password/{phone}/: set the app password after phone checks. */
    private Res setPassword(Req r) {
        JsonObject b = r.json();
        if (empty(str(b, "internal_api_token")) && empty(str(b, "firebase_user_token"))) {
            throw new Halt(403, "A server token is required.");
        }
        User u = d.byMsisdn(msisdn(r.arg(0), null));
        if (u == null) throw new Halt(404, "User not found.");
        String pw = str(b, "app_password");
        if (empty(pw)) throw new Halt(400, obj("app_password", arr("This field is required.")));
        u.appPassword = pw;
        return ok(accountJson(u));
    }

    private Res changePassword(User u, JsonObject b) {
        String pw = str(b, "app_password");
        if (empty(pw)) throw new Halt(400, obj("app_password", arr("This field is required.")));
        u.appPassword = pw;
        return ok(accountJson(u));
    }

    private Res patchMe(User u, JsonObject b) {
        if (b.has("nickname")) u.nickname = str(b, "nickname");
        if (b.has("email")) u.email = str(b, "email");
        if (b.has("last_location") && b.get("last_location").isJsonObject()) {
            u.lastLocation = b.get("last_location");
            u.lastLocationAt = b.has("last_location_update_at") && str(b, "last_location_update_at") != null
                    ? str(b, "last_location_update_at") : d.now();
        }
        return ok(userJson(u, true));
    }

    private Res deleteMe(User u) {
        u.deleted = true;
        d.tokens.values().removeIf(id -> id == u.id);
        for (Iterator<Chat> it = d.chats.values().iterator(); it.hasNext(); ) {
            Chat c = it.next();
            c.members.remove(u.id);
            if (c.members.isEmpty()) it.remove();
        }
        for (Wave w : d.waves.values()) {
            Member m = w.members.get(u.id);
            if (m != null && w.state != W_EXPIRED) {
                m.state = M_DELETED;
                m.accepted = false;
                m.updated = d.now();
                settle(w);
            }
        }
        return ok(userJson(u, true));
    }

    private Res photo(User u, Req r) {
        String ct = r.header("Content-Type");
        byte[] data = null;
        String type = null;
        for (StubData.Part p : multipart(r.body, ct)) {
            if (data == null || "photo".equals(p.name)) {
                data = p.data;
                type = p.type;
            }
        }
        if (data == null && ct != null && ct.startsWith("image/")) {
            data = r.body;
            type = ct;
        }
        if (data == null || data.length == 0) throw new Halt(400, obj("photo", arr("No file was submitted.")));
        u.photo = r.host() + "/media/" + store("u" + u.id, data, type);
        return ok(userJson(u, true));
    }

    private String store(String prefix, byte[] data, String type) {
        String t = type == null ? "image/jpeg" : type;
        String name = prefix + "-" + d.nextMedia++ + (t.contains("png") ? ".png" : ".jpg");
        d.media.put(name, data);
        d.mediaTypes.put(name, t);
        return name;
    }

    /**
     * Firebase Storage's REST paths: POST /v0/b/{bucket}/o?name={path} uploads the body, GET
     * /v0/b/{bucket}/o/{path} gives the metadata and, with alt=media, the bytes.
     */
    private Res storageObject(Req r) {
        String bucket = r.seg[2];
        String name = r.seg.length == 4 ? r.q.get("name") : String.join("/", Arrays.copyOfRange(r.seg, 4, r.seg.length));
        if (empty(name)) throw new Halt(400, "Object name is required.");
        String key = bucket + "/" + name;
        if (r.method.equals("POST") && r.seg.length == 4) {
            d.media.put("o/" + key, r.body);
            d.objectTokens.put(key, UUID.randomUUID().toString());
        } else if (!r.method.equals("GET") || !d.objectTokens.containsKey(key)) {
            throw new Halt(404, "Not found.");
        } else if ("media".equals(r.q.get("alt"))) {
            // Firebase Storage serves an object with the content type it was uploaded with; this
            // stub keeps no type for uploads and answers every download as
            // application/octet-stream.
            return new Res(200, "application/octet-stream", d.media.get("o/" + key));
        }
        // Firebase Storage's metadata also holds fields such as contentType, timeCreated and
        // md5Hash, while this stub returns only name, bucket, size and downloadTokens.
        return ok(obj("name", name, "bucket", bucket, "size", String.valueOf(d.media.get("o/" + key).length),
                "downloadTokens", d.objectTokens.get(key)));
    }

    private Res media(String name) {
        byte[] data = d.media.get(name);
        if (data == null && name.equals("default-avatar.png")) data = defaultAvatar();
        if (data == null) throw new Halt(404, "Not found.");
        return new Res(200, d.mediaTypes.getOrDefault(name, "image/png"), data);
    }

    private static byte[] defaultAvatar() {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x7a9cc6);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Res social(User u, Req r) {
        if (r.method.equals("GET")) {
            if (u.social == null) throw new Halt(404, "No social info.");
            return ok(u.social);
        }
        JsonObject b = r.json();
        if (r.method.equals("PATCH")) {
            if (u.social == null) throw new Halt(404, "No social info.");
            for (Map.Entry<String, JsonElement> e : b.entrySet()) u.social.add(e.getKey(), e.getValue());
            return ok(u.social);
        }
        if (u.social != null) throw new Halt(400, "Social info already exists; use PATCH.");
        u.social = b.deepCopy();
        return json(201, u.social);
    }

    private Res logout(Req r) {
        User u = r.me();
        String h = r.header("Authorization").trim();
        d.tokens.remove(h.substring(h.lastIndexOf(' ') + 1));
        return ok(obj("id", u.id, "logged_out", true));
    }

    private Res pushToken(User u, JsonObject b) {
        String token = str(b, "device_token");
        if (empty(token)) throw new Halt(400, obj("device_token", arr("This field is required.")));
        boolean known = u.devices.containsKey(token);
        JsonObject o = obj("device_token", token, "app_version", str(b, "app_version"),
                "device_type", str(b, "device_type") == null ? "android" : str(b, "device_type"), "user", u.id);
        u.devices.put(token, o);
        return json(known ? 200 : 201, o);
    }

    private Res newsletter(User u, JsonObject b) {
        String email = str(b, "email");
        if (email == null) for (String k : b.keySet()) if (String.valueOf(str(b, k)).contains("@")) email = str(b, k);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Halt(400, obj("email", arr("Enter a valid email address.")));
        }
        u.email = email;
        u.newsletter = true;
        return ok(obj("email", email, "subscribed", true));
    }

    /** The position comes in the X-GEO header (URL-safe base64 JSON) or in the body. */
    private Res updateLocation(User u, Req r) {
        JsonObject g = null;
        String h = r.header("X-GEO");
        if (h != null) {
            try {
                g = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(h.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Halt(400, "Malformed X-GEO header.");
            }
        } else if (r.body.length > 0) {
            g = r.json();
        }
        if (g == null) throw new Halt(400, "No location given.");
        JsonObject p = g.has("lat_lng") && g.get("lat_lng").isJsonObject() ? g.getAsJsonObject("lat_lng") : g;
        Double lat = dbl(str(p, "latitude")), lon = dbl(str(p, "longitude"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new Halt(400, "Invalid location.");
        u.lastLocation = obj("latitude", lat, "longitude", lon, "radius", dbl(str(g, "radius")));
        u.lastLocationAt = d.now();
        return ok(userJson(u, true));
    }

    // ---- contacts ----------------------------------------------------------------------------

    private Res syncContacts(User me, JsonElement body) {
        if (!body.isJsonArray()) throw new Halt(400, "Expected a JSON array of phone numbers.");
        Integer dial = DIAL_CODES.get(me.country);
        JsonArray out = new JsonArray();
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonElement e : body.getAsJsonArray()) {
            String raw = e.isJsonObject() ? str(e.getAsJsonObject(), "msisdn") : e.isJsonPrimitive() ? e.getAsString() : null;
            String n = msisdn(raw, dial);
            if (n == null || n.equals(me.msisdn)) continue;
            me.phoneBook.add(n);
            User u = d.byMsisdn(n);
            if (u != null && seen.add(u.id)) out.add(userJson(u, false));
        }
        return ok(out);
    }

    private Res removeContacts(User me, JsonElement body) {
        Integer dial = DIAL_CODES.get(me.country);
        if (body.isJsonArray()) for (JsonElement e : body.getAsJsonArray()) me.phoneBook.remove(msisdn(e.getAsString(), dial));
        return ok(new JsonArray());
    }

    private JsonArray knownContacts(User me) {
        JsonArray out = new JsonArray();
        for (String n : me.phoneBook) {
            User u = d.byMsisdn(n);
            if (u != null) out.add(userJson(u, false));
        }
        return out;
    }

    // ---- chats -------------------------------------------------------------------------------

    private JsonObject chatJson(Chat c) {
        JsonArray members = new JsonArray(), ids = new JsonArray();
        for (long id : c.members) {
            ids.add(id);
            members.add(obj("user", userJson(d.users.get(id), false), "updated_at", c.updated,
                    "imported_created_at", c.created, "imported_updated_at", c.updated,
                    "messages_pending", 0, "chat", c.id));
        }
        return obj("id", c.id, "title", c.title, "owner", c.owner, "wave_id", c.waveId, "state", 0,
                "state_description", "active", "updated_at", c.updated, "imported_created_at", c.created,
                "imported_updated_at", c.updated, "chat_members", ids, "wave_chat_members", members);
    }

    private Chat chat(User me, String id) {
        Chat c = d.chats.get(id(id));
        if (c == null || !c.members.contains(me.id)) throw new Halt(404, "Not found.");
        return c;
    }

    private User existing(long id) {
        User u = d.users.get(id);
        if (u == null || u.deleted) throw new Halt(400, obj("members", arr("Unknown user " + id + ".")));
        return u;
    }

    private Chat newChat(User me, List<Long> ids, String title) {
        Chat c = new Chat();
        c.id = d.nextChat++;
        c.owner = me.id;
        c.title = empty(title) ? null : title;
        c.created = c.updated = d.now();
        c.members.add(me.id);
        for (long id : ids) if (!c.members.contains(id)) c.members.add(existing(id).id);
        d.chats.put(c.id, c);
        return c;
    }

    private Res createChat(User me, JsonObject b) {
        List<Long> ids = longs(b, "chat_members");
        ids.remove(me.id);
        if (ids.isEmpty()) throw new Halt(400, obj("chat_members", arr("A chat needs at least one other member.")));
        String title = str(b, "title");
        Chat pair = empty(title) ? pairChat(me, ids) : null;
        return pair != null ? ok(chatJson(pair)) : json(201, chatJson(newChat(me, ids, title)));
    }

    /** The untitled chat of exactly me and the one other user in ids, if there is one. */
    private Chat pairChat(User me, List<Long> ids) {
        if (new LinkedHashSet<>(ids).size() != 1) return null;
        for (Chat c : d.chats.values()) {
            if (c.title == null && c.members.size() == 2 && c.members.contains(me.id) && c.members.contains(ids.get(0))) return c;
        }
        return null;
    }

    private Res renameChat(User me, String id, JsonObject b) {
        Chat c = chat(me, id);
        String title = b.has("title") ? str(b, "title") : str(b, "name");
        c.title = empty(title) ? null : title;
        c.updated = d.now();
        return ok(chatJson(c));
    }

    private Res leaveChat(User me, String id) {
        Chat c = chat(me, id);
        c.members.remove(me.id);
        c.updated = d.now();
        if (c.members.isEmpty()) d.chats.remove(c.id);
        return new Res(204, "application/json; charset=utf-8", null);
    }

    private void editMembers(Chat c, List<Long> add, List<Long> remove) {
        for (long id : add) if (!c.members.contains(id)) c.members.add(existing(id).id);
        c.members.removeAll(remove);
        c.updated = d.now();
    }

    private Res editChatMembers(User me, String id, JsonObject b) {
        Chat c = chat(me, id);
        editMembers(c, longs(b, "user_id_to_add"), longs(b, "user_id_to_delete"));
        if (!empty(str(b, "title"))) c.title = str(b, "title");
        if (c.members.isEmpty()) d.chats.remove(c.id);
        return ok(chatJson(c));
    }

    // ---- waves -------------------------------------------------------------------------------

    private JsonObject waveJson(Wave w) {
        JsonArray members = new JsonArray();
        for (Member m : w.members.values()) {
            members.add(obj("user", userJson(d.users.get(m.userId), false), "has_accepted_duration", m.accepted,
                    "state", m.state, "wave", w.id, "updated_at", m.updated));
        }
        return obj("id", w.id, "title", w.title, "owner", w.owner, "chat_id", w.chatId, "state", w.state,
                "duration", w.duration, "requested_duration", w.requested, "requested_duration_at", w.requestedAt,
                "start_at", w.startAt, "created_at", w.created, "updated_at", w.updated, "is_group", w.group,
                "meeting_point", w.meetingPoint, "meeting_point_place_id", w.placeId, "image", w.image,
                "wave_members", members);
    }

    private int count(Wave w, int state) {
        int n = 0;
        for (Member m : w.members.values()) if (m.state == state) n++;
        return n;
    }

    private void expire(Wave w) {
        w.state = W_EXPIRED;
        w.updated = d.now();
        for (Member m : w.members.values()) {
            if (m.state == M_ACTIVE || m.state == M_WAITING) {
                m.state = M_EXPIRED;
                m.updated = w.updated;
            }
        }
    }

    /**
     * Applies the wave rules after any change: the guide user accepts at once; a waiting wave
     * starts when two members are active; a changed duration applies once every active member
     * accepted it; a wave with fewer than two members left ends; an active wave ends on time.
     */
    private void settle(Wave w) {
        if (w.state == W_EXPIRED) return;
        String now = d.now();
        Member g = w.members.get(GUIDE_ID);
        if (g != null && (g.state == M_WAITING || g.state == M_ACTIVE) && !g.accepted) {
            g.state = M_ACTIVE;
            g.accepted = true;
            g.updated = now;
        }
        if (w.state == W_WAITING && count(w, M_ACTIVE) >= 2) {
            w.state = W_ACTIVE;
            w.startAt = w.updated = now;
            w.duration = w.requested;
            for (Member m : w.members.values()) if (m.state == M_ACTIVE) m.accepted = true;
        } else if (w.state == W_ACTIVE && w.duration != w.requested) {
            boolean all = true;
            for (Member m : w.members.values()) if (m.state == M_ACTIVE && !m.accepted) all = false;
            if (all) {
                w.duration = w.requested;
                w.updated = now;
            }
        }
        if (count(w, M_ACTIVE) + count(w, M_WAITING) < 2) expire(w);
        else if (w.state == W_ACTIVE && d.nowMs() > parseIso(w.startAt) + w.duration) expire(w);
    }

    private Wave wave(User me, String id) {
        Wave w = d.waves.get(id(id));
        Chat c = w == null ? null : d.chats.get(w.chatId);
        // Members see the wave, and so do the people in its chat (they may join it).
        if (w == null || !w.members.containsKey(me.id) && (c == null || !c.members.contains(me.id))) {
            throw new Halt(404, "Not found.");
        }
        settle(w);
        return w;
    }

    private Member addMember(Wave w, long userId, int state) {
        Member m = w.members.computeIfAbsent(userId, k -> new Member());
        m.userId = userId;
        m.state = state;
        m.accepted = state == M_ACTIVE;
        m.updated = d.now();
        return m;
    }

    private Res listWaves(User me) {
        JsonArray waves = new JsonArray(), chats = new JsonArray(), idle = new JsonArray(), outside = new JsonArray();
        Set<Long> busy = new LinkedHashSet<>();
        for (Wave w : d.waves.values()) {
            Member m = w.members.get(me.id);
            if (m == null) continue;
            settle(w);
            if (w.state == W_EXPIRED || m.state == M_DELETED || m.state == M_EXPELLED) continue;
            waves.add(waveJson(w));
            busy.addAll(w.members.keySet());
        }
        // People one shares a chat with count as busy too: the app lists them under the chat.
        for (Chat c : d.chats.values()) if (c.members.contains(me.id)) { chats.add(chatJson(c)); busy.addAll(c.members); }
        if (!busy.contains(GUIDE_ID)) idle.add(userJson(d.users.get(GUIDE_ID), false));
        for (String n : me.phoneBook) {
            User u = d.byMsisdn(n);
            if (u == null) outside.add(obj("msisdn", n));
            else if (!busy.contains(u.id)) idle.add(userJson(u, false));
        }
        return ok(obj("waves", waves, "contacts_chat", chats, "contacts_without_activity", idle, "nonWaveUsers", outside));
    }

    private Res createWave(User me, JsonObject b) {
        List<Long> ids = b.has("wave_members_ids") ? longs(b, "wave_members_ids") : longs(b, "wave_members");
        Long chatId = lng(b, "chat_id");
        Chat chat = chatId == null ? null : d.chats.get(chatId);
        if (chatId != null && (chat == null || !chat.members.contains(me.id))) throw new Halt(404, "Chat not found.");
        if (ids.isEmpty() && chat != null) ids.addAll(chat.members);
        ids.removeIf(id -> id == me.id);
        if (ids.isEmpty()) throw new Halt(400, obj("wave_members_ids", arr("A wave needs at least one other member.")));
        for (long id : ids) existing(id);
        Long requested = lng(b, "requested_duration");
        Wave w = new Wave();
        w.id = d.nextWave++;
        w.owner = me.id;
        w.title = str(b, "title");
        w.requested = w.duration = requested == null || requested <= 0 ? 3_600_000L : requested;
        w.created = w.updated = w.startAt = w.requestedAt = d.now();
        w.state = W_WAITING;
        w.group = "true".equals(str(b, "is_group")) || !empty(w.title) || new LinkedHashSet<>(ids).size() > 1;
        if (b.has("meeting_point") && b.get("meeting_point").isJsonObject()) w.meetingPoint = b.get("meeting_point");
        w.placeId = str(b, "meeting_point_place_id");
        addMember(w, me.id, M_ACTIVE);
        for (long id : ids) addMember(w, id, M_WAITING);
        if (chat == null && empty(w.title)) chat = pairChat(me, ids);
        if (chat == null) chat = newChat(me, ids, w.title);
        else editMembers(chat, ids, List.of());
        chat.waveId = w.id;
        w.chatId = chat.id;
        d.waves.put(w.id, w);
        settle(w);
        return json(201, waveJson(w));
    }

    private Res waveCall(Req r) {
        User me = r.me();
        if (r.is("GET", "waves/*")) return ok(waveJson(wave(me, r.arg(0))));
        if (r.is("PATCH|PUT", "waves/*")) return patchWave(wave(me, r.arg(0)), r.json());
        if (r.is("DELETE", "waves/*")) return waveAction(me, r.arg(0), "finish", r);
        if (r.is("POST|PATCH|PUT", "waves/*/meeting_point")) return patchWave(wave(me, r.arg(0)), r.json());
        if (r.is("DELETE", "waves/*/meeting_point")) {
            Wave w = wave(me, r.arg(0));
            w.meetingPoint = null;
            w.placeId = null;
            w.updated = d.now();
            return ok(waveJson(w));
        }
        if (r.is("POST", "waves/*/*")) return waveAction(me, r.arg(0), r.arg(1), r);
        throw new Halt(404, "Not found.");
    }

    private Res patchWave(Wave w, JsonObject b) {
        if (b.has("title") || b.has("name")) {
            w.title = b.has("title") ? str(b, "title") : str(b, "name");
            Chat c = d.chats.get(w.chatId);
            if (c != null) c.title = w.title;
        }
        if (b.has("meeting_point")) w.meetingPoint = b.get("meeting_point").isJsonObject() ? b.get("meeting_point") : null;
        if (b.has("meeting_point_place_id")) w.placeId = str(b, "meeting_point_place_id");
        if (b.has("meeting_point_name") && w.placeId == null) w.placeId = str(b, "meeting_point_name");
        w.updated = d.now();
        return ok(waveJson(w));
    }

    private Res waveAction(User me, String id, String action, Req r) {
        Wave w = wave(me, id);
        Member m = w.members.get(me.id);
        if (m == null && !action.equals("join")) throw new Halt(403, "You are not in this wave.");
        if (m == null) m = addMember(w, me.id, M_WAITING);
        String now = d.now();
        JsonObject b = r.json();
        switch (action) {
            case "accept":
            case "join":
                if (w.state == W_EXPIRED) throw new Halt(409, "The wave has ended.");
                if (m.state == M_EXPELLED) throw new Halt(403, "You were removed from this wave.");
                m.state = M_ACTIVE;
                m.accepted = true;
                m.updated = now;
                break;
            case "reject":
            case "decline":
                if (w.state == W_EXPIRED) throw new Halt(409, "The wave has ended.");
                if (w.state == W_ACTIVE && m.state == M_ACTIVE && w.duration != w.requested) {
                    w.requested = w.duration; // turns down a pending change of duration
                    for (Member x : w.members.values()) if (x.state == M_ACTIVE) x.accepted = true;
                } else {
                    m.state = M_DELETED;
                    m.accepted = false;
                }
                m.updated = w.updated = now;
                break;
            case "leave":
                m.state = M_DELETED;
                m.accepted = false;
                m.updated = w.updated = now;
                break;
            case "expire":
            case "finish":
            case "cancel":
                if (w.state != W_EXPIRED) expire(w);
                break;
            case "extend": {
                if (w.state == W_EXPIRED) throw new Halt(409, "The wave has ended.");
                Long req = lng(b, "requested_duration");
                if (req == null || req <= 0) throw new Halt(400, obj("requested_duration", arr("A positive duration is required.")));
                w.requested = req;
                w.requestedAt = w.updated = now;
                if (w.state == W_WAITING) w.duration = req;
                for (Member x : w.members.values()) if (x.state == M_ACTIVE) x.accepted = x.userId == me.id;
                break;
            }
            case "wake_up":
                // A member's map asks the others to send their positions; the real server does it
                // by push, which this stand-in has not: the wave is answered as it stands.
                if (w.state == W_EXPIRED) throw new Halt(409, "The wave has ended.");
                break;
            case "reuse":
            case "reactivate": {
                Long req = lng(b, "requested_duration");
                w.requested = w.duration = req == null || req <= 0 ? w.requested : req;
                w.state = W_WAITING;
                w.created = w.updated = w.startAt = w.requestedAt = now;
                for (Member x : w.members.values()) {
                    if (x.state == M_ACTIVE || x.state == M_WAITING || x.state == M_EXPIRED) addMember(w, x.userId, M_WAITING);
                }
                addMember(w, me.id, M_ACTIVE);
                break;
            }
            case "edit_members": {
                List<Long> add = longs(b, "user_id_to_add"), remove = longs(b, "user_id_to_delete");
                for (long uid : add) {
                    existing(uid);
                    Member x = w.members.get(uid);
                    if (x == null || x.state != M_ACTIVE) addMember(w, uid, M_WAITING);
                }
                for (long uid : remove) {
                    Member x = w.members.get(uid);
                    if (x != null && uid != me.id) {
                        x.state = M_EXPELLED;
                        x.accepted = false;
                        x.updated = now;
                    }
                }
                if (!empty(str(b, "title"))) w.title = str(b, "title");
                w.group = w.group || w.members.size() > 2;
                w.updated = now;
                Chat c = d.chats.get(w.chatId);
                if (c != null) {
                    editMembers(c, add, remove);
                    if (!empty(str(b, "title"))) c.title = w.title;
                }
                break;
            }
            case "image": {
                String ct = r.header("Content-Type");
                for (StubData.Part p : multipart(r.body, ct)) {
                    if (p.data.length > 0) w.image = r.host() + "/media/" + store("w" + w.id, p.data, p.type);
                }
                if (w.image == null) throw new Halt(400, obj("image", arr("No file was submitted.")));
                w.updated = now;
                break;
            }
            default:
                throw new Halt(404, "Not found.");
        }
        settle(w);
        return ok(waveJson(w));
    }

    // ---- one-way share links -----------------------------------------------------------------

    private JsonObject shareJson(Share s, Req r) {
        if (!s.stopped && d.nowMs() > s.startedMs + s.duration) s.stopped = true;
        // The app reads a set end_at as "this link has ended" (TimeTextFormatter.isDirectionValid),
        // so end_at stays null while the link runs.
        return obj("id", s.id, "duration", s.duration, "requested_duration", s.requested, "started_at", s.startedAt,
                "end_at", s.stopped ? s.endAt : null, "url", r.host() + "/share/" + s.id + "/", "active", !s.stopped);
    }

    private Res shareCall(Req r) {
        User me = r.me();
        if (r.is("POST", "unidirectional")) {
            Long req = lng(r.json(), "requested_duration");
            Share s = new Share();
            s.id = d.nextShare++;
            s.owner = me.id;
            s.requested = s.duration = req == null || req <= 0 ? 3_600_000L : req;
            s.startedMs = d.nowMs();
            s.startedAt = iso(s.startedMs);
            s.endAt = iso(s.startedMs + s.duration);
            d.shares.put(s.id, s);
            return json(201, shareJson(s, r));
        }
        if (r.seg.length < 2) throw new Halt(404, "Not found.");
        Share s = d.shares.get(id(r.seg[1]));
        if (s == null || s.owner != me.id) throw new Halt(404, "Not found.");
        if (r.is("GET", "unidirectional/*")) return ok(shareJson(s, r));
        if (r.is("PATCH|PUT|POST", "unidirectional/*") || r.is("POST", "unidirectional/*/extend")) {
            JsonObject b = r.json();
            Long req = b.has("requested_duration") ? lng(b, "requested_duration") : lng(b, "duration");
            if (req == null || req <= 0) throw new Halt(400, obj("requested_duration", arr("A positive duration is required.")));
            if (s.stopped || d.nowMs() > s.startedMs + s.duration) throw new Halt(409, "The link has ended.");
            s.requested = s.duration = req;
            s.endAt = iso(s.startedMs + s.duration);
            return ok(shareJson(s, r));
        }
        if (r.is("POST", "unidirectional/*/stop") || r.is("DELETE", "unidirectional/*")) {
            if (!s.stopped) {
                long now = d.nowMs();
                s.duration = Math.min(s.duration, now - s.startedMs);
                s.endAt = iso(s.startedMs + s.duration);
                s.stopped = true;
            }
            return ok(shareJson(s, r));
        }
        throw new Halt(404, "Not found.");
    }

    /** What someone opening a share link sees: the link and the owner's name and last position. */
    private Res openShare(Req r) {
        Share s = d.shares.get(id(r.arg(0)));
        if (s == null) throw new Halt(404, "Not found.");
        JsonObject o = shareJson(s, r);
        User u = d.users.get(s.owner);
        o.addProperty("nickname", u.nickname);
        o.add("last_location", !s.stopped && u.lastLocation != null ? u.lastLocation.deepCopy() : JsonNull.INSTANCE);
        return ok(o);
    }

    // ---- routes (OSRM style) -----------------------------------------------------------------

    private Res osrm(String mode, String coords) {
        // Unlike OSRM, nothing is matched to roads here. Each waypoint comes back at its own
        // coordinates with a distance of 0 and an empty hint, and legs carry no steps. The
        // geometry is the straight polyline through the given points, so two points one degree
        // apart along the equator give about 111,195.1 m whatever the profile.
        List<double[]> pts = new ArrayList<>();
        for (String p : coords.split(";")) {
            String[] ll = p.split(",");
            Double lon = ll.length == 2 ? dbl(ll[0]) : null, lat = ll.length == 2 ? dbl(ll[1]) : null;
            if (lon == null || lat == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                return json(400, obj("code", "InvalidQuery", "message", "Query string malformed close to '" + p + "'"));
            }
            pts.add(new double[]{lat, lon});
        }
        if (pts.size() < 2) return json(400, obj("code", "InvalidQuery", "message", "Need at least two coordinates"));
        double v = speed(mode), total = 0;
        JsonArray legs = new JsonArray(), waypoints = new JsonArray();
        double[] flat = new double[pts.size() * 2];
        for (int i = 0; i < pts.size(); i++) {
            double[] p = pts.get(i);
            flat[2 * i] = p[0];
            flat[2 * i + 1] = p[1];
            waypoints.add(obj("hint", "", "distance", 0, "name", "", "location", arr(new JsonPrimitive(p[1]), new JsonPrimitive(p[0]))));
            if (i == 0) continue;
            double dist = haversineMeters(pts.get(i - 1)[0], pts.get(i - 1)[1], p[0], p[1]);
            total += dist;
            legs.add(obj("distance", round1(dist), "duration", round1(dist / v), "summary", "", "steps", new JsonArray()));
        }
        String geometry = polyline(flat);
        double duration = round1(total / v), distance = round1(total);
        JsonObject route = obj("geometry", geometry, "legs", legs, "distance", distance, "duration", duration,
                "weight_name", "duration", "weight", duration);
        double[] a = pts.get(0), z = pts.get(pts.size() - 1);
        return ok(obj("code", "Ok", "routes", arr(route), "waypoints", waypoints,
                // The app maps this reply straight onto its ETA entity, so the route is repeated
                // at the top level.
                "duration", duration, "distance", distance, "geometry", geometry,
                "origin", obj("latitude", a[0], "longitude", a[1]), "destination", obj("latitude", z[0], "longitude", z[1])));
    }

    private static double round1(double x) {
        return Math.round(x * 10) / 10.0;
    }

    // ---- places ------------------------------------------------------------------------------

    private static JsonObject feature(Place p, Double distanceKm) {
        JsonObject props = obj("id", p.gid.substring(p.gid.lastIndexOf(':') + 1), "gid", p.gid, "layer", p.layer,
                "source", "stub", "name", p.name, "label", p.label, "country", p.country, "locality", p.locality,
                "street", p.street);
        if (distanceKm != null) props.addProperty("distance", Math.round(distanceKm * 1000) / 1000.0);
        return obj("type", "Feature", "geometry", obj("type", "Point", "coordinates",
                arr(new JsonPrimitive(p.lon), new JsonPrimitive(p.lat))), "properties", props);
    }

    private static JsonObject collection(JsonArray features) {
        return obj("type", "FeatureCollection", "features", features);
    }

    private static boolean inLayers(Place p, String layers) {
        if (empty(layers)) return true;
        for (String l : layers.split(",")) if (l.trim().equals(p.layer)) return true;
        return false;
    }

    private Res autocomplete(Req r) {
        String text = fold(r.q.get("text")).trim();
        if (text.isEmpty()) return json(400, obj("features", new JsonArray(), "errors", arr("'text' parameter is required")));
        Double lat = dbl(r.q.get("focus.point.lat")), lon = dbl(r.q.get("focus.point.lon"));
        List<Object[]> hits = new ArrayList<>();
        for (Place p : d.places.values()) {
            if (!inLayers(p, r.q.get("layers"))) continue;
            String name = fold(p.name), label = fold(p.label);
            int rank = name.startsWith(text) ? 0 : (" " + name + " " + label).contains(" " + text) ? 1
                    : (name + " " + label).contains(text) ? 2 : -1;
            if (rank < 0) continue;
            Double km = lat == null || lon == null ? null : haversineMeters(lat, lon, p.lat, p.lon) / 1000;
            hits.add(new Object[]{rank, km == null ? 0.0 : km, p, km});
        }
        hits.sort(Comparator.comparingInt((Object[] x) -> (Integer) x[0]).thenComparingDouble(x -> (Double) x[1]));
        JsonArray out = new JsonArray();
        for (int i = 0; i < hits.size() && i < 10; i++) out.add(feature((Place) hits.get(i)[2], (Double) hits.get(i)[3]));
        return ok(collection(out));
    }

    private Res reverse(Req r) {
        Double lat = dbl(r.q.get("point.lat")), lon = dbl(r.q.get("point.lon"));
        if (lat == null || lon == null) return json(400, obj("features", new JsonArray(), "errors", arr("'point.lat' and 'point.lon' are required")));
        Double radius = dbl(r.q.get("boundary.circle.radius"));
        Double size = dbl(r.q.get("size"));
        List<Object[]> hits = new ArrayList<>();
        for (Place p : d.places.values()) {
            double km = haversineMeters(lat, lon, p.lat, p.lon) / 1000;
            if (inLayers(p, r.q.get("layers")) && (radius == null || km <= radius)) hits.add(new Object[]{km, p});
        }
        hits.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        JsonArray out = new JsonArray();
        int limit = size == null ? 10 : size.intValue();
        for (int i = 0; i < hits.size() && i < limit; i++) out.add(feature((Place) hits.get(i)[1], (Double) hits.get(i)[0]));
        return ok(collection(out));
    }

    private Res placesById(Req r) {
        JsonArray out = new JsonArray();
        String ids = r.q.get("ids");
        if (empty(ids)) return json(400, obj("features", out, "errors", arr("'ids' parameter is required")));
        for (String id : ids.split(",")) {
            Place p = d.places.get(id.trim());
            if (p != null) out.add(feature(p, null));
        }
        return ok(collection(out));
    }

    private Place addPlace(JsonObject b) {
        String name = str(b, "name");
        Double lat = dbl(str(b, b.has("lat") ? "lat" : "latitude")), lon = dbl(str(b, b.has("lon") ? "lon" : "longitude"));
        if (empty(name) || lat == null || lon == null) throw new Halt(400, "A place needs name, lat and lon.");
        Place p = new Place();
        p.name = name;
        p.lat = lat;
        p.lon = lon;
        p.layer = empty(str(b, "layer")) ? "venue" : str(b, "layer");
        p.country = str(b, "country");
        p.locality = str(b, "locality");
        p.street = str(b, "street");
        p.gid = "stub:" + p.layer + ":" + (empty(str(b, "id")) ? String.valueOf(d.nextPlace++) : str(b, "id"));
        StringBuilder label = new StringBuilder(name);
        for (String part : new String[]{p.street, p.locality, p.country}) if (!empty(part)) label.append(", ").append(part);
        p.label = empty(str(b, "label")) ? label.toString() : str(b, "label");
        d.places.put(p.gid, p);
        return p;
    }

    // ---- rewards -----------------------------------------------------------------------------

    private static String addr(String a) {
        if (empty(a)) throw new Halt(400, obj("status", "0", "message", "NOTOK", "result", "Missing address"));
        return a.trim().toLowerCase(Locale.ROOT);
    }

    private JsonObject rewardsHome(String address) {
        Rewards w = d.rewards.getOrDefault(address, new Rewards());
        return obj("status", "1", "message", "OK", "result", obj("addresses", arr(obj("address", address,
                "balanceGeoReward", w.balance, "diffGeoAggregated", w.power))));
    }

    private JsonObject rewardsTransactions(String address) {
        Rewards w = d.rewards.getOrDefault(address, new Rewards());
        JsonArray tx = new JsonArray();
        for (JsonObject t : w.transactions) tx.add(t);
        return obj("status", "1", "message", "OK", "result", arr(obj("address", address, "transactions", tx)));
    }

    private JsonObject transaction(String address, JsonObject t) {
        String value = str(t, "value") == null ? "0" : new java.math.BigInteger(str(t, "value")).toString();
        return obj("hash", "0x" + randomHex(32), "timeStamp", str(t, "timeStamp") == null ? String.valueOf(d.nowMs() / 1000) : str(t, "timeStamp"),
                "from", str(t, "from") == null ? ZERO_ADDRESS : str(t, "from"), "to", str(t, "to") == null ? address : str(t, "to"),
                "value", value);
    }

    // ---- phone verification and Instagram ----------------------------------------------------

    private String verifiedPhone(Req r) {
        String cc = r.q.get("country_code"), phone = r.q.get("phone_number");
        Double code = dbl(cc);
        String n = code == null || empty(phone) ? null : msisdn(phone, code.intValue());
        if (n == null) throw new Halt(400, obj("success", false, "message", "country_code and phone_number are required", "error_code", "60001"));
        return n;
    }

    private Res verifyStart(Req r) {
        String n = verifiedPhone(r);
        // A real verification service texts or calls the number. This stub sends nothing: the
        // six-digit code is only kept in memory for 600 seconds, and tests read it back through
        // GET stub/verification?phone=... The via parameter changes only the wording of the
        // message.
        StubData.Code c = new StubData.Code();
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.expiresMs = d.nowMs() + 600_000;
        d.codes.put(n, c);
        String via = r.q.getOrDefault("via", "sms");
        return ok(obj("carrier", "stub", "is_cellphone", true, "message", ("call".equals(via) ? "Call" : "Text message") + " to " + n + " accepted.",
                "seconds_to_expire", 600, "uuid", java.util.UUID.randomUUID().toString(), "success", true));
    }

    private Res verifyCheck(Req r) {
        String n = verifiedPhone(r);
        StubData.Code c = d.codes.get(n);
        if (c == null || d.nowMs() > c.expiresMs || !c.code.equals(r.q.get("verification_code"))) {
            return json(401, obj("message", "Verification code is incorrect", "success", false, "error_code", "60022"));
        }
        d.codes.remove(n);
        return ok(obj("message", "Verification code is correct.", "success", true));
    }

    /** Instagram's login page: the user counts as signed in and allowing the app at once. */
    private Res instagramLogin(Req r) {
        String redirect = r.q.get("redirect_uri");
        if (empty(redirect) || empty(r.q.get("client_id"))) {
            return json(400, obj("code", 400, "error_type", "OAuthException", "error_message", "Missing client_id or redirect_uri."));
        }
        String code = randomHex(16);
        d.instagramCodes.put(code, redirect);
        // The redirect carries only the code. A state parameter given in the query is not passed
        // back, as OAuth providers such as Instagram do, and response_type is not looked at.
        return new Res(302, "text/plain", null, redirect + "?code=" + code);
    }

    /** The code exchange (a form body): a code the login page gave, once, for a new token. */
    private Res instagramToken(Req r) {
        Map<String, String> form = new HashMap<>();
        for (String kv : r.text().split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        String redirect = d.instagramCodes.remove(form.getOrDefault("code", ""));
        // Instagram also checks client_id and client_secret against the registered app. This stub
        // ignores client_id and grant_type and only needs some non-empty client_secret, besides a
        // matching code and redirect_uri.
        if (redirect == null || !redirect.equals(form.get("redirect_uri")) || empty(form.get("client_secret"))) {
            return json(400, obj("code", 400, "error_type", "OAuthException", "error_message", "Matching code was not found or was already used."));
        }
        String token = randomHex(20);
        d.instagramTokens.add(token);
        return ok(obj("access_token", token, "user", instagramData(r, token)));
    }

    private Res instagramUser(Req r, String token) {
        if (empty(token)) {
            return json(400, obj("meta", obj("code", 400, "error_type", "OAuthParameterException",
                    "error_message", "Missing client_id or access_token URL parameter.")));
        }
        if (!d.instagramTokens.contains(token)) {
            return json(400, obj("meta", obj("code", 400, "error_type", "OAuthAccessTokenException",
                    "error_message", "The access_token provided is invalid.")));
        }
        return ok(obj("meta", obj("code", 200), "data", instagramData(r, token)));
    }

    private JsonObject instagramData(Req r, String token) {
        // Instagram answers with the signed-in account's real profile. Here the id, names and
        // picture are made up from the token's hash, so a given token gives the same user on every
        // call, and the picture is the generated default avatar.
        long id = Math.abs((long) token.hashCode()) + 1_000_000L;
        return obj("id", String.valueOf(id), "username", "user" + id, "full_name", "Instagram user " + id,
                "profile_picture", r.host() + "/media/default-avatar.png");
    }

    // ---- admin calls for tests ---------------------------------------------------------------

    private Res admin(Req r) {
        if (r.is("GET|POST", "stub/health")) {
            if (r.q.containsKey("down")) d.down = r.q.get("down").equals("1") || r.q.get("down").equals("true");
            return ok(obj("down", d.down));
        }
        if (r.is("POST", "stub/reset")) {
            d = new StubData();
            loadPlaces();
            return ok(obj("reset", true));
        }
        if (r.is("POST", "stub/clock")) {
            Double ms = dbl(r.q.get("advance"));
            d.clockOffset += ms == null ? 0 : ms.longValue();
            return ok(obj("now", d.now()));
        }
        if (r.is("GET", "stub/verification")) {
            StubData.Code c = d.codes.get(msisdn(r.q.get("phone"), null));
            if (c == null) throw new Halt(404, "No code for that phone.");
            return ok(obj("phone", msisdn(r.q.get("phone"), null), "code", c.code));
        }
        if (r.is("GET", "stub/users")) {
            JsonArray out = new JsonArray();
            for (User u : d.users.values()) if (!u.deleted) out.add(userJson(u, true));
            return ok(out);
        }
        if (r.is("POST", "stub/version")) {
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) d.version.add(e.getKey(), e.getValue());
            return ok(d.version);
        }
        if (r.is("GET", "stub/places")) {
            JsonArray out = new JsonArray();
            for (Place p : d.places.values()) out.add(feature(p, null));
            return ok(collection(out));
        }
        if (r.is("DELETE", "stub/places")) {
            d.places.clear();
            return ok(collection(new JsonArray()));
        }
        if (r.is("POST", "stub/places")) {
            JsonElement e = r.any();
            if (e.isJsonObject() && e.getAsJsonObject().has("places")) e = e.getAsJsonObject().get("places");
            JsonArray out = new JsonArray();
            for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : arr(e)) {
                if (!x.isJsonObject()) throw new Halt(400, "Each place must be a JSON object.");
                out.add(feature(addPlace(x.getAsJsonObject()), null));
            }
            return json(201, collection(out));
        }
        if (r.is("GET|POST", "stub/rewards")) {
            JsonObject b = r.method.equals("GET") ? new JsonObject() : r.json();
            String address = addr(b.has("address") ? str(b, "address") : r.q.get("address"));
            Rewards w = d.rewards.computeIfAbsent(address, k -> new Rewards());
            try {
                if (b.has("balance")) w.balance = new java.math.BigInteger(str(b, "balance")).toString();
                if (b.has("minePower")) w.power = str(b, "minePower");
                if (b.has("transactions") && b.get("transactions").isJsonArray()) {
                    w.transactions.clear();
                    for (JsonElement t : b.getAsJsonArray("transactions")) w.transactions.add(transaction(address, t.getAsJsonObject()));
                }
                if (b.has("transaction") && b.get("transaction").isJsonObject()) {
                    JsonObject t = transaction(address, b.getAsJsonObject("transaction"));
                    w.transactions.add(t);
                    if (ZERO_ADDRESS.equalsIgnoreCase(t.get("from").getAsString())) {
                        w.balance = new java.math.BigInteger(w.balance).add(new java.math.BigInteger(t.get("value").getAsString())).toString();
                    }
                }
            } catch (NumberFormatException e) {
                throw new Halt(400, "Amounts must be whole numbers.");
            }
            return ok(obj("home", rewardsHome(address), "transactions", rewardsTransactions(address)));
        }
        throw new Halt(404, "Not found.");
    }
}
