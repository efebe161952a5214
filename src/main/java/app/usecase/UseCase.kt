package app.usecase

import app.callback.Result
import app.concurrent.AppExecutor
import app.belvalio.SyncCounter
import app.logging.Logger2

/**
 * Base class for asynchronous use cases.
 *
 * @param <V> the request type
 * @param <R> the response type
 */
abstract class UseCase<V : UseCase.RequestValues, R> {

    /**
     * Holds the latest request id. Each runAsync increments it.
     */
    internal val requestTracker = SyncCounter(0)

    internal lateinit var tracker: Logger2

    internal lateinit var appExecutor: AppExecutor

    interface RequestValues

    abstract fun run(values: V, callback: (Result<R>) -> Unit)

    /**
     * Exceptions from the callback are logged, not rethrown. tracker must be set before this runs.
     */
    fun runSafely(callback: () -> Unit) {
        try {
            callback()
        } catch (e: Exception) {
            tracker.error("UseCase", "Callback error", e)
        }
    }

    /**
     * Executes the use case asynchronously.
     * @param values the input request values.
     * @param callback the callback to notify when result is ready.
     */
    fun runAsync(
        values: V,
        callback: ((Result<R>) -> Unit)?
    ) {
        val internalCallback =
            ResultCallbackWrapper(callback)
        // Delivery tasks check this id with isValue before calling back.
        val requestId = requestTracker.incrementAndGet()
        val useCaseTask = ExecuteUseCaseTask(
            this, values, requestId, internalCallback
        )

        // run executes off the main thread, and results return through ResultDispatcher.
        appExecutor.executeOffMainThread(useCaseTask)
    }

    internal class ResultCallbackWrapper<R>(private val callback: ((Result<R>) -> Unit)?) : (Result<R>) -> Unit {
        override fun invoke(result: Result<R>) {
            callback?.invoke(result)
        }
    }

    /**
     * Returns this so calls can be chained. It must run before runAsync, because appExecutor is
     * lateinit.
     */
    fun setExecutor(appExecutor: AppExecutor): UseCase<V, R> {
        this.appExecutor = appExecutor
        return this
    }
}
