package app.logging

import android.util.Log

object PlaceJsonParser {

    /**
     * Writes the line to logcat at [priority] and leaves it as a breadcrumb with the crash reporter.
     */
    @JvmStatic
    fun logToReporter(reporter: Logger2.CrashReporter, priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
        reporter.breadcrumb("$tag: $message")
    }
}
