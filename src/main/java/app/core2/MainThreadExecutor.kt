/*
 * Runs callbacks on the Android main thread and polls a readiness check every 50 ms.
 * runWhenTrueOrWait checks once, then after 50 ms calls waitUntilTrue with a 1000 ms budget. Each
 * miss posts a WaitRetryTask that calls back with 50 ms less, so checks run at budgets 1000, 950 …
 * 0, and the call at -50 reports the failure.
 */
package app.core2

import android.os.Handler
import android.os.Looper
import app.dialog.WaveToast
import com.obvovo.R
import com.obvovo.ObvoVo

object MainThreadExecutor {

    /**
     * Each call makes a new main-Looper Handler; the Boolean says whether the message was queued.
     */
    fun post2(action: () -> Unit) = Handler(Looper.getMainLooper()).post(Runnable { action() })
    fun postDelayed2(delayMillis: Long, action: () -> Unit) = Handler(Looper.getMainLooper()).postDelayed(Runnable { action() }, delayMillis)

    fun runOnMainThread(r: () -> Unit) {
        // Already on the main thread, so r runs before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r()
        } else {
            post2(r)
        }
    }

    /**
     * Checks [isReady] every 50 ms until it holds or [deadlineMillis] is used up, then runs [onReady] on the main thread.
     */
    fun waitUntilTrue(query: String, deadlineMillis: Long, isReady: () -> Boolean, onReady: () -> Unit) {

        // Budget used up: report the error and show a generic toast; onReady is not run.
        if (deadlineMillis < 0) {
            ObvoVo.requireTracker().reportError("StateError", "Failed for $query", null)
            val context = ObvoVo.getInstance()
            WaveToast.showWaveToast(
                context,
                context.getString(R.string.error_generic),
                -1,
                -1
            )

        } else {

            if (isReady()) {
                ObvoVo.requireTracker().log("MainThreadExecutor", "No need to wait for $query any longer")
                runOnMainThread { onReady() }
            } else {
                postDelayed2(50, WaitRetryTask(query, deadlineMillis, isReady, onReady))
            }
        }
    }

    fun runWhenTrueOrWait(query: String, isReady: () -> Boolean, onReady: () -> Unit) {
        if (isReady()) {
            ObvoVo.requireTracker().log("MainThreadExecutor", "No need to wait for $query, running now")
            runOnMainThread { onReady() }
        } else {
            postDelayed2(50) { waitUntilTrue(query, deadlineMillis = 1000, isReady, onReady) }
        }
    }

}
