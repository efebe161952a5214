// Stand-in for the app's servers, written for tests and local runs: the in-memory state of
// StubServer (accounts, chats, waves, shares, places, rewards, codes, Instagram tokens) and small
// pure helpers (dialing codes, phone numbers, dates, distances, polylines, multipart bodies).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class StubData {

    // Wave states (Wave.WAITING/ACTIVE/EXPIRED) and member states (WaveMember constants).
    static final int W_WAITING = 0, W_ACTIVE = 1, W_EXPIRED = 2;
    static final int M_WAITING = 0, M_DELETED = 1, M_EXPELLED = 2, M_ACTIVE = 3, M_EXPIRED = 4;
    /**
     * The built-in guide user the app knows as WaveRepositories.DEFAULT_ID and by its number
     * "+1212555WAVE"; every user has it as a contact, and it accepts waves at once.
     */
    static final long GUIDE_ID = 2;
    static final String ZERO_ADDRESS = "0x0000000000000000000000000000000000000000";

    static final class User {
        long id;
        String msisdn, raw, country, nickname, photo, email, appPassword, apiPassword, installationId;
        String lastLocationAt, created;
        JsonElement lastLocation;
        JsonObject social;
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final Set<String> phoneBook = new LinkedHashSet<>();
        boolean deleted, newsletter;
    }

    static final class Chat {
        long id, owner;
        Long waveId;
        String title, created, updated;
        final List<Long> members = new ArrayList<>();
    }

    static final class Member {
        long userId;
        int state;
        boolean accepted;
        String updated;
    }

    static final class Wave {
        long id, owner, chatId, duration, requested;
        int state;
        boolean group;
        String title, created, updated, startAt, requestedAt, placeId, image;
        JsonElement meetingPoint;
        final Map<Long, Member> members = new LinkedHashMap<>();
    }

    static final class Share {
        long id, owner, duration, requested, startedMs;
        String startedAt, endAt;
        boolean stopped;
    }

    static final class Place {
        String gid, name, label, layer, country, locality, street;
        double lat, lon;
    }

    static final class Rewards {
        String balance = "0", power = "0";
        final List<JsonObject> transactions = new ArrayList<>();
    }

    static final class Code {
        String code;
        long expiresMs;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, Chat> chats = new LinkedHashMap<>();
    final Map<Long, Wave> waves = new LinkedHashMap<>();
    final Map<Long, Share> shares = new LinkedHashMap<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Map<String, Rewards> rewards = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    /** Instagram: codes its login page gave (with their redirect), and the tokens exchanged for them. */
    final Map<String, String> instagramCodes = new HashMap<>();
    final Set<String> instagramTokens = new LinkedHashSet<>();
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, String> mediaTypes = new HashMap<>();
    /** Download tokens of the Firebase Storage objects, by "bucket/path"; their bytes are in media. */
    final Map<String, String> objectTokens = new HashMap<>();
    final JsonObject version = new JsonObject();
    long nextUser = 101, nextChat = 1, nextWave = 1, nextShare = 1, nextPlace = 1, nextMedia = 1;
    long clockOffset;
    boolean down;

    StubData() {
        version.addProperty("ANDROID_RECOMMENDED_VERSION", "0");
        version.addProperty("ANDROID_MINOR_VERSION", "0");
        User guide = new User();
        guide.id = GUIDE_ID;
        guide.msisdn = "+1212555WAVE";
        guide.raw = "212555WAVE";
        guide.country = "US";
        guide.nickname = "Wendy";
        guide.created = now();
        users.put(guide.id, guide);
    }

    long nowMs() {
        return System.currentTimeMillis() + clockOffset;
    }

    String now() {
        return iso(nowMs());
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static long parseIso(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    User byMsisdn(String msisdn) {
        for (User u : users.values()) {
            if (!u.deleted && u.msisdn.equals(msisdn)) return u;
        }
        return null;
    }

    // ---- countries ---------------------------------------------------------------------------

    /** ISO 3166 alpha-2 code followed by the international dialing code. */
    private static final String DIAL =
            "AD376 AE971 AF93 AG1 AI1 AL355 AM374 AO244 AR54 AS1 AT43 AU61 AW297 AX358 AZ994 "
            + "BA387 BB1 BD880 BE32 BF226 BG359 BH973 BI257 BJ229 BL590 BM1 BN673 BO591 BQ599 BR55 "
            + "BS1 BT975 BW267 BY375 BZ501 CA1 CC61 CD243 CF236 CG242 CH41 CI225 CK682 CL56 CM237 "
            + "CN86 CO57 CR506 CU53 CV238 CW599 CX61 CY357 CZ420 DE49 DJ253 DK45 DM1 DO1 DZ213 "
            + "EC593 EE372 EG20 EH212 ER291 ES34 ET251 FI358 FJ679 FK500 FM691 FO298 FR33 GA241 "
            + "GB44 GD1 GE995 GF594 GG44 GH233 GI350 GL299 GM220 GN224 GP590 GQ240 GR30 GT502 GU1 "
            + "GW245 GY592 HK852 HN504 HR385 HT509 HU36 ID62 IE353 IL972 IM44 IN91 IO246 IQ964 "
            + "IR98 IS354 IT39 JE44 JM1 JO962 JP81 KE254 KG996 KH855 KI686 KM269 KN1 KP850 KR82 "
            + "KW965 KY1 KZ7 LA856 LB961 LC1 LI423 LK94 LR231 LS266 LT370 LU352 LV371 LY218 MA212 "
            + "MC377 MD373 ME382 MF590 MG261 MH692 MK389 ML223 MM95 MN976 MO853 MP1 MQ596 MR222 "
            + "MS1 MT356 MU230 MV960 MW265 MX52 MY60 MZ258 NA264 NC687 NE227 NF672 NG234 NI505 "
            + "NL31 NO47 NP977 NR674 NU683 NZ64 OM968 PA507 PE51 PF689 PG675 PH63 PK92 PL48 PM508 "
            + "PR1 PS970 PT351 PW680 PY595 QA974 RE262 RO40 RS381 RU7 RW250 SA966 SB677 SC248 SD249 "
            + "SE46 SG65 SH290 SI386 SJ47 SK421 SL232 SM378 SN221 SO252 SR597 SS211 ST239 SV503 "
            + "SX1 SY963 SZ268 TC1 TD235 TG228 TH66 TJ992 TK690 TL670 TM993 TN216 TO676 TR90 TT1 "
            + "TV688 TW886 TZ255 UA380 UG256 US1 UY598 UZ998 VA39 VC1 VE58 VG1 VI1 VN84 VU678 "
            + "WF681 WS685 YE967 YT262 ZA27 ZM260 ZW263";
    static final Map<String, Integer> DIAL_CODES = new LinkedHashMap<>();

    static {
        for (String e : DIAL.split(" ")) DIAL_CODES.put(e.substring(0, 2), Integer.parseInt(e.substring(2)));
    }

    /** Every ISO country the JDK knows that has a dialing code, named in the given language. */
    static List<JsonObject> countries(Locale lang) {
        List<JsonObject> out = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            Integer code = DIAL_CODES.get(iso);
            if (code == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("id", iso);
            c.addProperty("name", new Locale("", iso).getDisplayCountry(lang));
            c.addProperty("country_code", code);
            out.add(c);
        }
        out.sort((a, b) -> fold(a.get("name").getAsString()).compareTo(fold(b.get("name").getAsString())));
        return out;
    }

    /**
     * Brings a number to "+digits". "00" becomes "+"; a number without a prefix gets the dialing
     * code (when known) with its trunk zeros dropped. Returns null when no digits are left.
     */
    static String msisdn(String raw, Integer dial) {
        if (raw == null) return null;
        String s = raw.trim();
        boolean plus = s.startsWith("+");
        String digits = s.replaceAll("[^0-9]", "");
        if (!plus && digits.startsWith("00")) {
            plus = true;
            digits = digits.substring(2);
        }
        if (digits.isEmpty()) return null;
        if (plus) return "+" + digits;
        if (dial == null) return "+" + digits;
        String local = digits.replaceFirst("^0+", "");
        return "+" + dial + local;
    }

    /** Lower case without accents, for name search and sorting. */
    static String fold(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- geometry ----------------------------------------------------------------------------

    static double haversineMeters(double lat1, double lon1, double lat2, double lon2) {
        // Distances are great-circle lengths on a sphere of mean Earth radius, so the routes built
        // from them in this stub run straight between points, unlike OSRM, which measures along
        // the road network.
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Fixed travel speed in metres per second for an OSRM profile name. */
    static double speed(String mode) {
        // OSRM takes durations from its routing profile, with speeds that vary by road; this stub
        // uses one speed for the whole trip, so a 1,000 m walk takes 1000 / 1.4 ≈ 714.3 s, and any
        // profile it does not recognise, null included, counts as driving at 13.9 m/s.
        String m = mode == null ? "" : mode.toLowerCase(Locale.ROOT);
        if (m.startsWith("walk") || m.startsWith("foot")) return 1.4;
        if (m.startsWith("cycl") || m.startsWith("bik") || m.startsWith("bicy")) return 4.2;
        return 13.9;
    }

    /** Encoded polyline (precision 5) through the given lat,lon pairs. */
    static String polyline(double... latLon) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLon = 0;
        for (int i = 0; i + 1 < latLon.length; i += 2) {
            long lat = Math.round(latLon[i] * 1e5), lon = Math.round(latLon[i + 1] * 1e5);
            encode(sb, lat - pLat);
            encode(sb, lon - pLon);
            pLat = lat;
            pLon = lon;
        }
        return sb.toString();
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---- multipart ---------------------------------------------------------------------------

    /** One part of a multipart body: its field name, content type and bytes. */
    static final class Part {
        String name, type;
        byte[] data;
    }

    static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String delim = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps every byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = text.indexOf(delim), next; pos >= 0 && !text.startsWith("--", pos + delim.length()); pos = next) {
            next = text.indexOf(delim, pos + delim.length());
            int head = text.indexOf("\r\n\r\n", pos);
            if (next < 0) break;
            if (head < 0 || head > next) continue;
            Part p = new Part();
            for (String line : text.substring(pos + delim.length(), head).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-type:")) p.type = line.substring(13).trim();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"?([^\";]*)").matcher(line);
                if (lower.startsWith("content-disposition:") && m.find()) p.name = m.group(1);
            }
            int end = text.startsWith("\r\n", next - 2) ? next - 2 : next;
            p.data = java.util.Arrays.copyOfRange(body, head + 4, Math.max(head + 4, end));
            parts.add(p);
        }
        return parts;
    }
}
