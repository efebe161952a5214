/*
 * Executor that posts each runnable to a Handler bound to the main looper, with one shared
 * instance created lazily.
 */
package app.concurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor @Suppress("InternalBinaryIncompatibility") internal
constructor() : Executor {

    val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        // Always queues, even when called from the main thread, so the command runs on a later
        // loop pass.
        handler.post(command)
    }

    companion object {

        @Suppress("ObjectPropertyName")
        val instance: MainThreadExecutor by lazy(MainThreadExecutorFactory)

        private object MainThreadExecutorFactory : () -> MainThreadExecutor {
            override fun invoke(): MainThreadExecutor {
                return MainThreadExecutor()
            }
        }
    }
}
