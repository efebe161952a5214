package app.chat

import com.obvovo.data.entity.AppVersion
import network.ValueHolder

/**
 * latestAppVersion, installationId and healthCheck may be null, but versionName is always present.
 */
interface PendingMessage {
    val latestAppVersion: ValueHolder<AppVersion>?
    val versionName: String
    val installationId: String?
    val splashCounter: Int
    val versionCode: Int
    val healthCheck: ValueHolder<*>?

    fun setSplashCounter(splashCounter: Int)
}
