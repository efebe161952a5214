package com.obvovo.domain

import com.obvovo.data.StayAtHomeUserStore
import com.obvovo.data.entity.Millis
import com.obvovo.data.entity.StayAtHomeUser
import com.obvovo.domain.result.Completable
import com.obvovo.domain.result.Success
import com.obvovo.usesCase.UseCase

/**
 * Registers the "stay at home" user: the picked date is when staying at home began (today when
 * none was picked), and count is how many times the user has been out so far.
 */
class RegisterUserUseCase(private val store: StayAtHomeUserStore) :
    UseCase<RegisterUserUseCase.Values, Unit>() {

    class Values(
        val nickname: String,
        val email: String,
        val birthDate: Millis?,
        val count: Int
    ) : UseCase.RequestValues

    override fun onExecute(requestValues: Values, callback: (Completable<Unit>) -> Unit) {
        store.save(
            StayAtHomeUser(
                requestValues.nickname,
                requestValues.email,
                requestValues.birthDate ?: Millis(System.currentTimeMillis()),
                requestValues.count
            )
        )
        callback(Success(Unit))
    }

    fun register(nickname: String, email: String, birthDate: Millis?, count: Int, callback: (Completable<Unit>) -> Unit) {
        execute(Values(nickname, email, birthDate, count), callback)
    }
}
