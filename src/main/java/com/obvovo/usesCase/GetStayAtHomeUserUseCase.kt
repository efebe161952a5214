package com.obvovo.usesCase

import com.obvovo.data.StayAtHomeUserStore
import com.obvovo.data.entity.StayAtHomeUser

/**
 * Reads the registered user, or null before registration.
 */
class GetStayAtHomeUserUseCase(private val store: StayAtHomeUserStore) :
    UseSuccessCase<GetStayAtHomeUserUseCase.Values, StayAtHomeUser?>() {

    object Values : UseCase.RequestValues

    private var observer: ((StayAtHomeUser?) -> Unit)? = null

    override fun onExecute(requestValues: Values, callback: (StayAtHomeUser?) -> Unit) {
        callback(store.get())
    }

    fun execute(callback: (StayAtHomeUser?) -> Unit) {
        execute(Values, callback)
    }

    /**
     * Delivers the current user now and again after every change. A new observer replaces the
     * previous one.
     */
    fun observe(callback: (StayAtHomeUser?) -> Unit) {
        observer?.let { store.removeListener(it) }
        val listener: (StayAtHomeUser?) -> Unit = { execute(Values, callback) }
        observer = listener
        store.addListener(listener)
        execute(Values, callback)
    }
}
