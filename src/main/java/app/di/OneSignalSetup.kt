/*
 * Sets up OneSignal push messaging by initialising the SDK with the application context and then
 * setting its app id.
 */
package app.di

import app.logging.LoggerFactory
import com.onesignal.OneSignal
import com.obvovo.ObvoVo

object OneSignalSetup {
    @JvmStatic
    fun initialize(application: ObvoVo, loggerFactory: LoggerFactory) {
        OneSignal.initWithContext(application)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
    }
}
