package app.logging

import android.content.Context
import app.concurrent.DefaultLogger

/**
 * The app's logger: every logger name in the tree (Logger2, LoggerFactory, AppLogger, ...) is this
 * one, writing through [DefaultLogger]. The first one built (by the Application) is the one that
 * [getInstance] and [getLogger] return.
 */
class LoggerFactory(val context: Context) : Logger2 by DefaultLogger() {

    init {
        synchronized(LoggerFactory::class.java) {
            if (shared == null) {
                shared = this
            }
        }
    }

    companion object {

        @Volatile
        private var shared: LoggerFactory? = null

        @JvmStatic
        fun getInstance(): LoggerFactory =
            shared ?: throw IllegalStateException("No logger yet: the Application builds it first")

        @JvmStatic
        fun getLogger(): LoggerFactory = getInstance()
    }
}
