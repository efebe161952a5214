package network;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one base-URL setting. When the Java system property {@code obvovo.server} is set (for example
 * {@code http://127.0.0.1:8080}), every server URL the app builds keeps its path and query but goes
 * to that base instead of its own scheme and host. Unset, the URLs stay as written.
 */
public final class ServerUrls {

    /**
     * Applies the setting to each request of an OkHttp client the app builds.
     */
    public static final Interceptor INTERCEPTOR = chain -> {
        Request request = chain.request();
        String rewritten = rewrite(request.url().toString());
        HttpUrl url = HttpUrl.parse(rewritten);
        return chain.proceed(url == null ? request : request.newBuilder().url(url).build());
    };

    private ServerUrls() {
    }

    public static String rewrite(String url) {
        String base = System.getProperty("obvovo.server");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        String trimmed = url.trim();
        int scheme = trimmed.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = trimmed.indexOf('/', scheme + 3);
        int query = trimmed.indexOf('?', scheme + 3);
        int cut = path < 0 ? query : (query < 0 ? path : Math.min(path, query));
        String rest = cut < 0 ? "" : trimmed.substring(cut);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }
}
