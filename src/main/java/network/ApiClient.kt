package network

import app.callback.Failure
import app.callback.Result
import app.callback.Success
import app.chat.PendingMessage
import app.core.DisplayHelper
import app.core.UserSettings
import app.logging.Logger2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Runs a [BaseRequest] asynchronously on OkHttp: a GET of [BaseRequest.buildUrl], then
 * [BaseRequest.parseResponse] on the body. The [Result] reaches the callback on OkHttp's
 * thread, so callers hop to the main thread themselves.
 */
class ApiClient(
    private val httpClient: OkHttpClient,
    private val session: UserSettings,
    private val versionSource: PendingMessage,
    private val connectivity: DisplayHelper,
    private val logger: Logger2
) {

    fun <T> execute(request: BaseRequest, callback: (Result<T>) -> Unit) {
        if (!connectivity.isNetworkConnected) {
            callback(Failure(IOException("No network connection for ${request.name}")))
            return
        }
        // The scheme and host follow the one base-URL setting, as for every server call.
        val httpRequest = Request.Builder().url(ServerUrls.rewrite(request.buildUrl().toString())).get().build()
        httpClient.newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logger.error("ApiClient", "${request.name} failed: ${request.endpointUrl}", e)
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                val result: Result<T> = try {
                    response.use {
                        val body = it.body()?.string() ?: ""
                        if (!it.isSuccessful) {
                            throw IOException("${request.name} got HTTP ${it.code()}: $body")
                        }
                        @Suppress("UNCHECKED_CAST")
                        Success(request.parseResponse(body, logger) as T)
                    }
                } catch (e: Exception) {
                    logger.error("ApiClient", "${request.name} failed: ${request.endpointUrl}", e)
                    Failure(e)
                }
                callback(result)
            }
        })
    }
}
