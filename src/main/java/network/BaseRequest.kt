package network

import app.logging.Logger2
import okhttp3.HttpUrl

/**
 * A GET request that [ApiClient] runs: [buildUrl] gives the full URL, and [parseResponse] turns
 * the response body into the value handed to the caller's callback.
 */
abstract class BaseRequest {

    /**
     * Name used in logs.
     */
    abstract val name: String

    /**
     * The endpoint without its query, for logs; defaults to the host and path of [buildUrl].
     */
    open val endpointUrl: String
        get() = buildUrl().newBuilder().query(null).build().toString()

    abstract fun buildUrl(): HttpUrl

    abstract fun parseResponse(response: String, tracker: Logger2): Any?
}
