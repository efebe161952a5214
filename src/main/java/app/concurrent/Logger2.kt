package app.concurrent

interface Logger2 {

    fun trace(tag: String, message: String)

    fun info(tag: String, message: String)

    /**
     * throwable defaults to null, so a message alone can be logged.
     */
    fun error(tag: String, message: String, throwable: Throwable? = null)

    fun warn(tag: String, message: String, throwable: Throwable? = null)

    fun logScreen(screenName: String)

    fun onAppForegroundChanged(isForeground: Boolean, tag: String)

    fun setSplashCounter(value: Int)

    fun setDeviceId(deviceId: String)

    interface CrashReporter {
        fun setString(key: String, value: String)

        fun setBoolean(key: String, value: Boolean)

        fun setInt(key: String, value: Int)

        fun log(identifier: String)

        fun breadcrumb(message: String)

        fun recordException(throwable: Throwable)
    }

    interface StorageProvider {

        /**
         * If this is null or empty, DefaultLogger reports "anon:" plus providerName instead.
         */
        val sessionId: String?

        val launchCount: Int

        val providerName: String
    }
}
