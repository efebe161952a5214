/*
 * Performs the same background run and queued delivery as UseCase, but the subclass hands back a
 * bare R and failures never reach the caller. execute calls startLoading and then schedules
 * onExecute on the app executor. A result is delivered only when isLatest accepts its id. If
 * onExecute throws, the exception is logged and only stopLoading is enqueued.
 */
package com.obvovo.usesCase

import com.obvovo.AppExecutor
import com.obvovo.FragmentUseCase
import com.obvovo.LoadingCapable
import com.obvovo.QueueAwareUseCase
import com.obvovo.Queueable
import com.obvovo.tracking.DataRepository
import com.obvovo.util.IdGenerator

abstract class UseSuccessCase<V : UseCase.RequestValues, R> : QueueAwareUseCase, FragmentUseCase {

    private var executor: Queueable? = null

    private var listener: LoadingCapable? = null

    /**
     * Must be set through withAppExecutor before execute, because internalExecute reads it
     * immediately.
     */
    private lateinit var mAppExecutor: AppExecutor

    /**
     * Must be set through withTracker; both runCallback and the exception path log through it.
     */
    private lateinit var tracker: DataRepository

    private val idGenerator = IdGenerator()

    // Results are delivered on the assigned queue, falling back to the app executor
    private fun resolveExecutor() = executor ?: mAppExecutor

    override fun setQueueable(queueable: Queueable?) {
        this.executor = queueable
    }

    override fun setLoadingCapable(loadingCapable: LoadingCapable?) {
        this.listener = loadingCapable
    }

    open fun getListener(): LoadingCapable? = listener
    fun getTracker() = tracker

    fun withAppExecutor(appExecutor: AppExecutor): UseSuccessCase<V, R> {
        this.mAppExecutor = appExecutor
        return this
    }

    fun withTracker(tracker: DataRepository): UseSuccessCase<V, R> {
        this.tracker = tracker
        return this
    }

    /**
     * Public, unlike UseCase's protected onExecute, so it can be called directly, which bypasses
     * the id check and the loading signals.
     */
    abstract fun onExecute(requestValues: V, callback: (R) -> Unit)

    fun runCallback(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            tracker.logError("UseSuccessCase", "Callback error", e, "UseSuccessCase")
        }
    }

    /**
     * With a null callback, the work and the loading signals still run and the result is dropped.
     */
    protected fun execute(requestValues: V, callback: ((R) -> Unit)?) {
        internalExecute(requestValues) { completable ->
            callback?.invoke(completable)
        }
    }

    private fun internalExecute(requestValues: V, callback: (R) -> Unit) {
        // Taken before scheduling, so ids follow the order of execute calls rather than the order
        // in which runs complete.
        val currentId = idGenerator.nextId()
        getListener()?.startLoading()
        mAppExecutor.execute {
            try {
                onExecute(requestValues) { completable ->
                    resolveExecutor().enqueue {
                        // Only the most recent execution delivers its result
                        if (idGenerator.isLatest(currentId)) {
                            runCallback {
                                callback(completable)
                            }
                        }
                        // Runs even for results that are not delivered, so loading stops once per
                        // delivery.
                        getListener()?.stopLoading()
                    }
                }
            } catch (e: Exception) {
                // No Failure is passed on and no isLatest check is made here; the caller's
                // callback is never invoked for this run.
                getTracker().logError("UseSuccessCase", "Callback error", e, "UseSuccessCase")
                resolveExecutor().enqueue {
                    // Enqueued on the same queue as normal deliveries, so the loading started in
                    // internalExecute is still cleared after a failure.
                    getListener()?.stopLoading()
                }
            }
        }
    }
}
