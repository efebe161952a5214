/*
 * Sends the device push token to the wave repository, in full or as a lighter update.
 * sendLocalToken runs sendToken on the calling thread, while sendTokenOverwrite and sendTokenKeep
 * start a new thread with SendPushTokenTask, passing this sender, the overwrite flag and the
 * result callback.
 */
package app.usecase

import app.callback.ResultCallback
import app.chat.PendingMessage
import app.chat.UserSessionRepository
import app.chat.WaveRepository
import app.core.LocationSource
import app.core.WaveFormatter
import app.logging.Logger2
import com.obvovo.data.entity.request.PushToken

internal class PushTokenSender(
    @JvmField val sessionController: UserSessionRepository,
    @JvmField val userSession: PendingMessage,
    private val tokenRepository: WaveRepository,
    private val locationProvider: LocationSource,
    @JvmField val logger: Logger2,
    private val networkInfo: WaveFormatter
) {
    fun sendLocalToken() {
        val currentSavedPushToken = sessionController.pushToken
        // An empty stored token sends nothing and only logs a warning.
        if (currentSavedPushToken.isNotEmpty()) {
            // A refresh from the stored token always takes the overwrite path.
            sendToken(currentSavedPushToken, true)
        } else
            logger.warn(
                    "SendPushTokenUseCase",
                    "No local push token to refresh, can't send user!"
            )
    }

    fun sendTokenOverwrite(
        deviceToken: String,
        callback: ResultCallback<PushToken>
    ) {
        val task = SendPushTokenTask(this, deviceToken, true, callback)
        // Each call starts its own unpooled thread, so concurrent calls can send at the same time.
        Thread(task).start()
    }

    fun sendTokenKeep(
        deviceToken: String,
        callback: ResultCallback<PushToken>
    ) {
        val task = SendPushTokenTask(this, deviceToken, false, callback)
        // Same as sendTokenOverwrite but with overwrite false, so only the name update is sent.
        Thread(task).start()
    }

    fun sendToken(deviceToken: String, overwrite: Boolean) {
        logger.trace(
                "SendPushTokenUseCase",
                "sending push token to firebase $deviceToken overwrite User $overwrite"
        )
        // With overwrite false only the id, token and current label go to updateWaveName.
        if (overwrite) {
            // The location is read once here, so latitude, longitude and radius come from the same
            // value.
            val localLocation =
                    locationProvider.location
            // Overwrite sends the location, the label, the nickname and the authorization header
            // alongside the device token.
            tokenRepository.editWave(
                    sessionController.id,
                    sessionController.ownMsisdn,
                    localLocation.latitude,
                    localLocation.longitude,
                    localLocation.radius,
                    networkInfo.currentLabel(),
                    deviceToken,
                    sessionController.nickname,
                    sessionController.authorizationHeader
            )
        } else {
            tokenRepository.updateWaveName(sessionController.id, deviceToken, networkInfo.currentLabel())
        }
    }
}
