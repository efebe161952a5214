/*
 * Builds a fresh User on every execution from the stored own id, nickname and MSISDN, and hands it
 * straight to the callback; execution takes no inputs, hence the single Values object.
 */
package com.obvovo.usesCase

import app.core.UserSettings
import com.obvovo.data.entity.User

/**
 * The app's own signed-in user, as stored in its settings.
 */
class GetUserUseCase(private val settings: UserSettings) : UseSuccessCase<GetUserUseCase.Values, User>() {

    object Values : UseCase.RequestValues

    override fun onExecute(requestValues: Values, callback: (User) -> Unit) {
        val user = User()
        user.id = settings.ownUserId
        user.nickname = settings.nickname
        user.msisdn = settings.ownMsisdn
        callback(user)
    }

    fun execute(callback: (User) -> Unit) {
        execute(Values, callback)
    }
}
