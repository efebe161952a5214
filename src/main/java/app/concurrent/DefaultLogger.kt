/*
 * Sends info, warning and error messages to a crash reporter, and records screen, dialog and
 * foreground changes as breadcrumbs and keys. It starts with a reporter that does nothing, a
 * storage provider with no session id and zero launches, and a filter that accepts every
 * throwable. Info, warning, error and dialog logging first call ensureInitialized, which schedules
 * the user id and launch count push once, off the main thread. A LoggedExceptionWrapper that was
 * already reported goes only to Logcat when logged again.
 */
package app.concurrent

import android.util.Log
import app.logging.Logger2
import app.logging.PlaceJsonParser
import com.evtadex.libs.architecture.domain.LoggedExceptionWrapper
import com.evtadex.libs.architecture.domain.EvtaDexException

class DefaultLogger() : Logger2 {

    private var crashReporter: Logger2.CrashReporter = NoOpCrashReporter()

    private var storageProvider: Logger2.StorageProvider = NullStorageProvider()

    private var exceptionFilter: (Throwable?) -> Boolean = AlwaysReportFilter

    private var initialized = false

    override fun trace(tag: String, message: String) {
    }

    /**
     * Info level
     * */
    override fun info(tag: String, message: String) {
        ensureInitialized()

        PlaceJsonParser.logToReporter(crashReporter, Log.INFO, tag, message)
    }

    /**
     * On the first call, pushes the user id and the launch count to the crash reporter
     * off the main thread.
     * */
    fun ensureInitialized() {
        if (initialized) {
            return
        }
        // The flag is set before the deferred block runs, so later calls skip scheduling even
        // while that block is still pending.
        initialized = true

        // This runs inline when already off the main thread, otherwise on the shared cached pool.
        // With the default provider it sets the user to "anon:DefaultStorageProvider" and the
        // counter to 0.
        ThreadUtils.executeOffMainThread {
            // This is already on a worker thread, so the executeOffMainThread inside setUserId
            // runs inline instead of queuing again.
            setUserId(storageProvider.sessionId)

            val launchCount = storageProvider.launchCount
            crashReporter.setInt(KEY_SPLASH_COUNTER, launchCount)
        }
    }

    /**
     * Error level
     * */
    override fun error(tag: String, message: String, throwable: Throwable?) {
        logInternal(tag, message, throwable, isWarning = false)
    }

    /**
     * ensureInitialized returns Unit, so run only orders initialization before the breadcrumb. For
     * example, opening "Rate" gives "Screen Opening dialog Rate".
     */
    override fun logDialog(dialogName: String, isOpenEvent: Boolean) = ensureInitialized().run {
        val dialogState = if (isOpenEvent) "Opening dialog " else "Closing dialog "
        crashReporter.breadcrumb(SCREEN + dialogState + dialogName)
    }

    /**
     * Shares KEY_SPLASH_COUNTER with ensureInitialized, whose deferred launch count write targets
     * the same key.
     */
    override fun setSplashCounter(value: Int) = crashReporter.setInt(KEY_SPLASH_COUNTER, value)

    fun setGitCommit(gitCommit: String) {
        crashReporter.setString(KEY_GIT_COMMIT, gitCommit)
    }

    override fun setDeviceId(deviceId: String) {
        crashReporter.setString(KEY_DEVICE_ID, deviceId)
    }

    fun setDebugBuild(isDebugBuild: Boolean) = crashReporter.setBoolean(KEY_IS_DEBUG_BUILD,
        isDebugBuild)

    /**
     * Passes [id] to the crash reporter off the main thread. If [id] is null or empty,
     * "anon:" followed by the storage provider name is used instead.
     * */
    override fun setUserId(id: String?) {
        ThreadUtils.executeOffMainThread {
            // An empty id is treated the same as null.
            val userName = if (!id.isNullOrEmpty()) {
                id
            } else {
                "anon:" + storageProvider.providerName
            }
            crashReporter.log(userName)
        }
    }

    /**
     * Warning level
     * */
    override fun warn(tag: String, message: String, throwable: Throwable?) {
        logInternal(tag, message, throwable, isWarning = true)
    }

    override fun logScreen(screenName: String) {
        "Entering " + screenName
        // For example, "Home" becomes the breadcrumb "Screen Home" and the LastScreen value
        // "Home".
        crashReporter.breadcrumb(SCREEN + screenName)
        crashReporter.setString(KEY_LAST_SCREEN, screenName)
    }

    override fun onAppForegroundChanged(isForeground: Boolean, tag: String) {
        val state = if (isForeground) "foreground" else "background"
        val message = "App went to $state"
        // trace has an empty body, so only the breadcrumb and the foreground key record this
        // change.
        trace(tag, message)
        crashReporter.breadcrumb(message)
        crashReporter.setBoolean(KEY_IS_IN_FOREGROUND, isForeground)
    }

    private fun logInternal(tag: String, message: String, throwable: Throwable?,
                            isWarning: Boolean) {
        ensureInitialized()

        val fullMessage: String
        // E.g. IOException("x") appends "\nIOException: x". EvtaDexException uses its toString, and
        // null appends nothing.
        fullMessage = message + if (throwable is EvtaDexException) {
            "\n" + throwable
        } else if (throwable != null) {
            StringBuilder().append('\n')
                .append(throwable.javaClass.simpleName)
                .append(": ").append(throwable.message)
                .toString()
        } else {
            ""
        }
        // wrapped is true only for LoggedExceptionWrapper, so a plain throwable or null always
        // counts as not yet logged.
        val wrapped = throwable is LoggedExceptionWrapper
        val logged = wrapped && (throwable as LoggedExceptionWrapper).logged
        // Messages not yet logged go through PlaceJsonParser to the reporter at WARN or ERROR
        // level, and ones already logged go only to Logcat.
        if (isWarning) {
            if (!logged) {
                PlaceJsonParser.logToReporter(crashReporter, Log.WARN, tag, fullMessage)
            } else {
                Log.w(tag, fullMessage)
            }
        } else {
            if (!logged) {
                PlaceJsonParser.logToReporter(crashReporter, Log.ERROR, tag, fullMessage)
            } else {
                Log.e(tag, fullMessage)
            }
        }
        // Marking after routing means the first log of a wrapper reaches the reporter and any
        // repeat goes only to Logcat.
        if (wrapped) {
            (throwable as LoggedExceptionWrapper).logged = true
        }
        // Report the exception itself when the filter accepts it
        if (null != throwable && exceptionFilter(throwable)) {
            // This runs whether or not the wrapper was logged before, so with the default filter a
            // repeated wrapper is recorded again.
            crashReporter.recordException(throwable)
        }
    }

    /**
     * Default reporter in which each method has no effect.
     */
    private class NoOpCrashReporter : Logger2.CrashReporter {

        override fun setString(key: String, value: String) {
        }

        override fun setBoolean(key: String, value: Boolean) {
        }

        override fun setInt(key: String, value: Int) {
        }

        override fun log(identifier: String) {
            "Not implemented 1 $identifier"
        }

        override fun breadcrumb(message: String) {
        }

        override fun recordException(throwable: Throwable) {
            "Exception $throwable"
        }
    }

    /**
     * Default storage with no session id, zero launches and a fixed name, so setUserId falls back
     * to the "anon:" form.
     */
    private class NullStorageProvider : Logger2.StorageProvider {

        override val sessionId: String?
            get() = null

        override val launchCount: Int
            get() = 0

        override val providerName: String
            get() = "DefaultStorageProvider"
    }

    companion object {

        /**
         * Prefix for every screen and dialog breadcrumb.
         */
        const val SCREEN = "Screen "

        private const val KEY_SPLASH_COUNTER = "SplashCounter"

        private const val KEY_LAST_SCREEN = "LastScreen"

        private const val KEY_GIT_COMMIT = "GitCommit"

        private const val KEY_IS_IN_FOREGROUND = "KeyIsInForeground"

        private const val KEY_DEVICE_ID = "DeviceId"

        private const val KEY_IS_DEBUG_BUILD = "IsDebugBuild"

        /**
         * Default exceptionFilter accepts every throwable, so recordException is reached whenever
         * a non-null throwable is logged.
         */
        private object AlwaysReportFilter : (Throwable?) -> Boolean {
            override fun invoke(throwable: Throwable?): Boolean {
                return true
            }
        }
    }
}
