package app.concurrent

import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs blocks either on [backgroundExecutor] or on the main thread through [mainThread].
 *
 * The shared [instance] uses a cached thread pool as its [backgroundExecutor].
 * */
class DefaultAppExecutor(
    override val backgroundExecutor: Executor,
    private val mainThread: Executor
) : AppExecutor {

    /**
     * Executes [block] on the main thread, optimizing for cases when it is already there
     * */
    override fun runOnMainThread(block: () -> Unit) {
        // The inline call runs block before this returns. Posting would defer it until the current
        // main-thread message finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainThread.execute(block)
        }
    }

    override fun executeInBackground(block: () -> Unit) {
        backgroundExecutor.execute(block)
    }

    /**
     * Executes [block] on a background queue when on the main thread. Otherwise, executes it at
     * the current thread.
     * */
    override fun executeOffMainThread(block: () -> Unit) {
        // Off the main thread, block runs on the caller and blocks it until done.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            block()
        } else {
            backgroundExecutor.execute(block)
        }
    }

    companion object {

        /**
         * lazy is synchronized by default, so concurrent first access builds one pool and one
         * instance.
         */
        @Suppress("ObjectPropertyName")
        val instance: AppExecutor by lazy(DefaultAppExecutorFactory)

        private object DefaultAppExecutorFactory : () -> DefaultAppExecutor {
            override fun invoke(): DefaultAppExecutor {
                // The cached pool starts new threads as needed and reuses idle ones.
                return DefaultAppExecutor(Executors.newCachedThreadPool(), MainThreadExecutor.instance)
            }
        }
    }
}
