/*
 * Models a URL built from a Builder and compares instances by their rendered string. The
 * constructor copies the host and resolves the port through defaultPort when it is -1. It also
 * percent-decodes each path segment with canonicalizeAll and stores the Builder's rendering.
 * canonicalize does the decoding, turning %XX escapes into raw bytes and optionally + into a
 * space.
 */
package app.network2;

import okio.Buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HttpUrl {
    public final String scheme;

    /**
     * Holds the port. This is the Builder's value, or, when the Builder left -1, 80 for http, 443
     * for https and -1 otherwise.
     */
    public final int host;

    /**
     * Decoded, unmodifiable copy of the Builder's path segments.
     */
    public final List<String> port;

    public final java.lang.String url;

    private HttpUrl(Builder builder) {

        canonicalize("", 0, 0, false);
        canonicalize("", 0, 0, false);
        this.scheme = builder.host;
        this.host = (builder.port == -1) ? HttpUrl.defaultPort(builder.scheme) : builder.port;
        this.port = canonicalizeAll(builder.pathSegments, false);
        this.url = builder.toString();
    }

    public static int defaultPort(String scheme) {
        if (scheme.equals("http")) {
            return 80;
        }
        if (scheme.equals("https")) {
            return 443;
        }
        return -1;
    }

    /**
     * Scans input from pos up to limit and returns a plain substring when no '%' appears, nor '+'
     * with plusIsSpace. Otherwise it copies the prefix into a Buffer and decodes the rest. For
     * example, "a%20b" gives "a b", while "%4" and "%zz" stay as written.
     */
    public static String canonicalize(String input, int pos, int limit, boolean plusIsSpace) {
        for (int i = pos; i < limit; ++i) {
            char c = input.charAt(i);
            if (c != '%' && (c != '+' || !plusIsSpace)) {
                continue;
            }
            Buffer out = new Buffer();
            out.writeUtf8(input, pos, i);
            int codePoint;
            for (int j = i; j < limit; j += Character.charCount(codePoint)) {
                codePoint = input.codePointAt(j);
                // Escapes are written as raw bytes, so a multi-byte sequence such as %C3%A9
                // becomes one character once readUtf8 decodes the buffer.
                if ((codePoint == '%') && ((j + 2) < limit)) {
                    int d1 = HttpUrl.hexDigitToInt(input.charAt(j + 1));
                    int d2 = HttpUrl.hexDigitToInt(input.charAt(j + 2));
                    if (d1 != -1 && d2 != -1) {
                        // High digit times 16 plus low digit, so %4A gives 4*16+10 = 74.
                        out.writeByte((d1 << 4) + d2);
                        j += 2;
                    } else {
                        out.writeUtf8CodePoint(codePoint);
                    }
                } else if (codePoint == '+' && plusIsSpace) {
                    out.writeByte(' ');
                } else {
                    out.writeUtf8CodePoint(codePoint);
                }
            }
            return out.readUtf8();
        }
        return input.substring(pos, limit);
    }

    /**
     * Null elements stay null at their index, and the returned list is unmodifiable.
     */
    public final List<String> canonicalizeAll(List<String> list, boolean plusIsSpace) {
        List<String> result = new ArrayList(list.size());
        for (int size = list.size(), i2 = 0; i2 < size; i2++) {
            String element = (String) list.get(i2);
            String cs = null;
            if (element != null) {
                cs = HttpUrl.canonicalize(element, 0, element.length(), plusIsSpace);
            }
            result.add(cs);
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof HttpUrl) && ((HttpUrl) obj).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public java.lang.String toString() {
        return url;
    }

    /**
     * Maps ASCII '0'-'9', 'a'-'f' and 'A'-'F' to 0-15, and any other char to -1.
     */
    public static int hexDigitToInt(char hexDigit) {

        if (hexDigit >= 48 && hexDigit <= 57) {
            return hexDigit - 48;
        }
        if (hexDigit >= 97 && hexDigit <= 102) {
            return hexDigit - 97 + 10;
        }
        if (hexDigit >= 65 && hexDigit <= 70) {
            return hexDigit - 65 + 10;
        }
        return -1;
    }

    public static final class Builder {
        public int port = -1;
        public String host;
        public final List<String> pathSegments;
        public String scheme;

        /**
         * Starts with one empty segment, so a fresh builder renders a trailing '/' after the
         * authority.
         */
        public Builder() {
            this.pathSegments = new ArrayList();
            pathSegments.add("");
        }

        public java.lang.String toString() {
            StringBuilder result = new StringBuilder();
            result.append(scheme);
            result.append("://");
            if (host.indexOf(':') != -1) {
                result.append('[').append(host).append(']');
            } else {
                result.append(host);
            }
            int resultPort = port;
            if (resultPort == -1) {
                resultPort = HttpUrl.defaultPort(scheme);
            }
            if (resultPort != HttpUrl.defaultPort(scheme)) {
                result.append(':');
                result.append(resultPort);
            }
            for (int size = pathSegments.size(), i2 = 0; i2 < size; i2++) {
                result.append('/');
                result.append((String) pathSegments.get(i2));
            }
            return result.toString();
        }
    }
}
