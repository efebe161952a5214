/*
 * Runs a request on a background executor and hands its Completable result back through a chosen
 * queue, with loading start and stop signals around the work. Callers set it up with
 * withAppExecutor and withTracker before calling execute. internalExecute tags each run with an id
 * and calls the subclass's onExecute. It then delivers either that result or a Failure wrapping a
 * thrown exception, and drops any delivery whose id isLatest rejects.
 */
package com.obvovo.usesCase

import com.obvovo.AppExecutor
import com.obvovo.FragmentUseCase
import com.obvovo.LoadingCapable
import com.obvovo.QueueAwareUseCase
import com.obvovo.Queueable
import com.obvovo.domain.result.Completable
import com.obvovo.domain.result.Failure
import com.obvovo.tracking.DataRepository
import com.obvovo.util.IdGenerator

abstract class UseCase<V : UseCase.RequestValues, R> : QueueAwareUseCase, FragmentUseCase {

    interface RequestValues

    /**
     * Optional queue for result delivery; when null, resolveExecutor falls back to mAppExecutor.
     */
    private var executor: Queueable? = null

    private var listener: LoadingCapable? = null

    /**
     * Must be set through withAppExecutor before execute; otherwise internalExecute's first access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mAppExecutor: AppExecutor

    private val idGenerator = IdGenerator()

    /**
     * Set through withTracker; runCallback and the superseded-failure branch log through it, so an
     * unset tracker turns a logged error into a thrown one.
     */
    private lateinit var tracker: DataRepository

    // Results are delivered on the assigned queue, falling back to the app executor
    private fun resolveExecutor() = executor ?: mAppExecutor

    override fun setQueueable(queueable: Queueable?) {
        this.executor = queueable
    }

    override fun setLoadingCapable(loadingCapable: LoadingCapable?) {
        this.listener = loadingCapable
    }

    open fun getListener(): LoadingCapable? = listener
    protected fun getAppExecutor() = mAppExecutor
    fun getTracker() = tracker

    fun withAppExecutor(appExecutor: AppExecutor): UseCase<V, R> {
        this.mAppExecutor = appExecutor
        return this
    }

    fun withTracker(tracker: DataRepository): UseCase<V, R> {
        this.tracker = tracker
        return this
    }

    /**
     * Runs on mAppExecutor and must pass the outcome to callback. Exceptions thrown synchronously
     * here are caught and become a Failure; ones thrown later on another thread are not caught by
     * internalExecute.
     */
    protected abstract fun onExecute(requestValues: V, callback: (Completable<R>) -> Unit)

    /**
     * Exceptions from the caller's callback are logged and swallowed, so they cannot escape into
     * the queue running the delivery.
     */
    fun runCallback(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            tracker.logError("UseCase", "Callback error", e, "UseCase")
        }
    }

    /**
     * A null callback still runs the work and the loading signals; the result is simply discarded.
     */
    protected fun execute(requestValues: V, callback: ((Completable<R>) -> Unit)?) {
        internalExecute(requestValues) { completable ->
            callback?.invoke(completable)
        }
    }

    private fun internalExecute(requestValues: V, callback: (Completable<R>) -> Unit) {
        // Taken on the calling thread before work is scheduled, so ids follow the order of execute
        // calls, not the order in which runs finish.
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
                        // Called whether or not the result was delivered, so each callback
                        // invocation stops the loading started above.
                        getListener()?.stopLoading()
                    }
                }
            } catch (e: Exception) {
                resolveExecutor().enqueue {
                    if (idGenerator.isLatest(currentId)) {
                        runCallback {
                            // For example, if onExecute throws IllegalStateException, the caller
                            // receives Failure(e) on the resolved queue instead of the exception
                            // surfacing on the background thread.
                            callback(Failure(e))
                        }
                        getListener()?.stopLoading()

                    } else{
                        // A superseded execution failed: log it only, as no caller wants its result
                        getListener()?.stopLoading()
                        getTracker().logError("UseCase", "Ignored callback error", e, "UseCase")
                    }

                }
            }
        }
    }

}
