package network;

import com.google.gson.JsonSyntaxException;
import com.obvovo.data.entity.BaseEntity;

import app.core.DisplayHelper;
import app.core.UserSettings;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.logging.Logger2;

public class ApiClient2<T> {

    public final Logger2 logger;
    public final UserSettings session;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public final OkHttpClient httpClient;
    public final JsonMapper<T> mapper;
    public final DisplayHelper connectivity;

    public ApiClient2(JsonMapper<T> mapper, UserSettings session, TrustConfig trustConfig, Logger2 logger, DisplayHelper connectivity) {
        Objects.requireNonNull(trustConfig);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The socket factory, trust manager and hostname verifier all come from TrustConfig; a
        // missing one fails here with NullPointerException.
        X509TrustManager trustManager = trustConfig.trustManager;
        Objects.requireNonNull(trustManager, "trustManager == null");
        clientBuilder.sslSocketFactory(Objects.requireNonNull(trustConfig.socketFactory, "sslSocketFactory == null"), trustManager);
        clientBuilder.hostnameVerifier(Objects.requireNonNull(trustConfig.hostnameVerifier, "hostnameVerifier == null"));
        // All three client timeouts are set to 30 seconds.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        this.httpClient = clientBuilder.addInterceptor(ServerUrls.INTERCEPTOR).build();

        this.mapper = mapper;
        this.session = session;
        this.logger = logger;
        this.connectivity = connectivity;
    }

    /**
     * Returns the next retry index: 3 stops retrying, -1 means the server health check failed.
     */
    public final int nextRetryIndex(int flags, int retry) {
        // 3 equals the attempt limit in executeWithRetry, so returning it ends the loop and keeps
        // the last result.
        int idx = 3;
        if (flags == 200 || flags == 201 || flags == 204) {
            return idx;
        }
        // Any status not listed here is retried. That includes -1 for no network, 408 for I/O
        // errors and 5xx codes other than 503 and 504.
        if (flags != 401 &&
                flags != 400 &&
                flags != 503 &&
                flags != 504 &&
                flags != 409 &&
                flags != 404) {
            return retry + 1;
        }
        // On 503 or 504 the health check decides the outcome. A 200 allows another attempt, and
        // any other status returns -1, which the caller reports as 503.
        if (flags == 503 ||
                flags == 504) {

            try {

                Response response = httpClient.newCall(newRequest("/health-check/").build()).execute();

                String responseBody = response.body().string();
                // A body the mapper cannot parse throws into the catch below, which stops retrying
                // with 3 rather than -1.
                mapper.fromJson(responseBody);

                return 200 == response.code() ? retry + 1 : -1;
            } catch (Exception e) {
                return idx;
            }

        }
        // 400, 401, 404 and 409 are final, so no retry is made.
        return idx;
    }

    public ValueHolder delete(String url) {
        Request.Builder request = newRequest(url);
        request.delete();
        return executeWithRetry(request.build());
    }


    /**
     * Builds an authorized request to an absolute url or to a path on the API host
     */
    public Request.Builder newRequest(String url) {
        // Anything not starting with "http" is treated as a path and appended directly to the API
        // host, so the path needs a leading slash.
        if (!url.startsWith("http")) {
            url = "https://api-prod-v3.backend.example" + url;
        }

        logger.logDebug("ServerRequest", url);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The stored token comes with its "JWT " prefix, or is "" when signed out.
        String token = session.getAuthorizationHeader();
        builder.addHeader("Authorization", token);

        // The language and country form a tag such as "en-US"; an empty country gives "en-".
        String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        builder.addHeader("Accept-Language", lang);
        return builder;
    }

    /**
     * Builds a request to a path on the API host without an authorization header
     */
    public Request.Builder newRawRequest(String url) {
        // The host is always prepended, so only paths work here, and no Authorization header is
        // sent.
        Request.Builder builder = new Request.Builder();
        builder.url("https://api-prod-v3.backend.example" + url);
        String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        builder.addHeader("Accept-Language", lang);
        return builder;
    }

    /**
     * Used to proceed with http get request to an absolute or relative url
     */
    public ValueHolder get(String url) {
        return executeWithRetry(newRequest(url).build());
    }

    /**
     * Used to proceed with http get request to an absolute or relative url
     */
    public ValueHolder getRaw(String url) {
        // Adds the same headers as newRequest but does not log the url.
        if (!url.startsWith("http")) {
            url = "https://api-prod-v3.backend.example" + url;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String token = session.getAuthorizationHeader();
        builder.addHeader("Authorization", token);

        String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        builder.addHeader("Accept-Language", lang);
        return executeWithRetry(builder.build());
    }


    /**
     * This function handles synchronous webserver calls
     *
     * @return ValueHolder with the parsed item of type <T> and the HTTP status code
     */
    public final synchronized ValueHolder executeWithRetry(Request request) {
        ValueHolder result = null;
        int retry = 0;
        // -1 is below 3, so the second check is what ends the loop after a failed health check.
        // result is always assigned before the update reads it.
        for (; retry < 3 && retry != -1; retry = nextRetryIndex(result.getFlags(), retry)) {
            // When offline, each attempt records -1, which is retried, so three offline checks
            // happen before returning.
            if (connectivity.isNetworkConnected()) {
                String string = null;
                try {
                    Response response = httpClient.newCall(request).execute();
                    string = response.body().string();
                    logger.logDebug("ServerRequest", request.url() + " response: " + string);
                    // Non-success responses are parsed as well, and their status is kept in flags.
                    result = new ValueHolder(mapper.fromJson(string), response.code());
                } catch (IOException e) {
                    logger.logWarning("ServerRequest", "Server response '" + string + "'", null);
                    logger.logError("ServerRequest", "getResponse 1 request at retry " + retry, e);
                    result = new ValueHolder((Object) null, 408);
                } catch (JsonSyntaxException | IllegalStateException ex) {
                    logger.logWarning("ServerRequest", "Server response '" + string + "'", null);
                    logger.logError("ServerRequest", "getResponse 2 request at retry " + retry, ex);
                    // Parse failures are reported as 400, which nextRetryIndex never retries.
                    result = new ValueHolder((Object) null, 400);
                }
            } else {
                result = new ValueHolder((Object) null, -1);
            }
        }
        // A failed health check is reported as 503 with no value.
        return retry == -1 ? new ValueHolder((Object) null, 503) : result;
    }

    /**
     * This function handles synchronous webserver calls whose response is a JSON array
     *
     * @return ValueHolder with the parsed list of <T> items and the HTTP status code
     */
    public final synchronized ValueHolder executeListWithRetry(Request request) {
        // A body that is not a JSON array yields an empty list rather than a 400, because
        // JsonMapper handles that parse error itself.
        ValueHolder result = null;
        int retry = 0;
        for (; retry < 3 && retry != -1; retry = nextRetryIndex(result.getFlags(), retry)) {
            if (connectivity.isNetworkConnected()) {
                String string = null;
                try {

                    Response response = httpClient.newCall(request).execute();
                    string = response.body().string();
                    logger.logDebug("ServerRequest", request.url() + " Response: " + string);

                    result = new ValueHolder(mapper.fromJsonList(string), response.code());

                } catch (IOException e) {
                    logger.logWarning("ServerRequest", "Server response '" + string + "'", null);
                    logger.logError("ServerRequest", "getResponseList 1 request at retry " + retry, e);
                    // null picks the List constructor here, so failed results are kind 1.
                    result = new ValueHolder(null, 408);
                } catch (JsonSyntaxException | IllegalStateException ex) {
                    logger.logWarning("ServerRequest", "Server response '" + string + "'", null);
                    logger.logError("ServerRequest", "getResponseList 2 request at retry " + retry, ex);
                    result = new ValueHolder(null, 400);
                }
            } else {
                result = new ValueHolder(null, -1);
            }
        }
        return retry == -1 ? new ValueHolder(null, 503) : result;
    }

    /**
     * Used to proceed with http patch request to an absolute or relative url
     */
    public ValueHolder patch(String url, T requestObject) {
        RequestBody data = RequestBody.create(JSON_MEDIA_TYPE, mapper.toJson(requestObject, logger));

        Request.Builder request = newRequest(url);
        request.method("PATCH", data);
        return executeWithRetry(request.build());
    }

    /**
     * Used to proceed with http patch request to an absolute or relative url
     */
    public ValueHolder patchWithMapper(String url, Object requestObject, JsonMapper customMapper) {
        // Without a mapper, requestObject must already be a JSON String, or the cast throws
        // ClassCastException.
        RequestBody data = RequestBody.create(JSON_MEDIA_TYPE, (customMapper != null) ?
                ((JsonMapper) customMapper).toJson(requestObject, logger) : (String) requestObject);

        Request.Builder request = newRequest(url);
        request.method("PATCH", data);
        return executeWithRetry(request.build());
    }

    /**
     * Used to proceed with http post request of a raw JSON body to an absolute or relative url
     */
    public ValueHolder postRaw(String url, String requestObject) {
        RequestBody postData = RequestBody.create(JSON_MEDIA_TYPE, requestObject);

        Request.Builder request = newRequest(url);
        request.method("POST", postData);
        return executeWithRetry(request.build());
    }

    /**
     * Use this to proceed with custom http post request to an absolute or relative url and with custom Json mapper
     *
     * @param customMapper mapper used to serialize the entity
     */
    public ValueHolder postEntity(String url, BaseEntity requestObject, JsonMapper customMapper) {
        RequestBody postData = RequestBody.create(JSON_MEDIA_TYPE, customMapper.toJson(requestObject, logger));

        Request.Builder request = newRequest(url);
        request.method("POST", postData);
        return executeWithRetry(request.build());
    }

    /**
     * Used to proceed with any http post request to an absolute or relative url
     */
    public ValueHolder post(String url, T requestObject) {
        // A null object sends an empty body with no content type.
        RequestBody postData = requestObject == null ?
                RequestBody.create(null, new byte[0]) :
                RequestBody.create(JSON_MEDIA_TYPE, mapper.toJson(requestObject, logger));

        Request.Builder request = newRequest(url);
        request.method("POST", postData);
        return executeWithRetry(request.build());
    }

    /**
     * Use this to proceed with unauthorized http post request to a path on the API host and with custom Json mapper
     *
     * @param customMapper mapper used to serialize the entity
     */
    public ValueHolder postEntityToRawUrl(String url, BaseEntity requestObject, JsonMapper customMapper) {
        // Goes to a path on the API host without an Authorization header.
        RequestBody postData = RequestBody.create(JSON_MEDIA_TYPE, customMapper.toJson(requestObject, logger));

        Request.Builder request = newRawRequest(url);
        request.method("POST", postData);
        return executeWithRetry(request.build());
    }

    /**
     * Goes to a path on the API host without an Authorization header, serialized with this
     * client's own mapper.
     */
    public ValueHolder postToRawUrl(String url, T requestObject) {
        RequestBody postData = RequestBody.create(JSON_MEDIA_TYPE, mapper.toJson(requestObject, logger));

        Request.Builder request = newRawRequest(url);
        request.method("POST", postData);
        return executeWithRetry(request.build());
    }


}
