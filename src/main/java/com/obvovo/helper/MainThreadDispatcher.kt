package com.obvovo.helper

import android.os.Handler
import android.os.Looper

object MainThreadDispatcher {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs at once on the main thread, or posts there from any other thread.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post(block)
        }
    }

    fun postToMainThread(block: () -> Unit) {
        handler.post(block)
    }
}
