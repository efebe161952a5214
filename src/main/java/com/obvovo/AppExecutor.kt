package com.obvovo

import com.obvovo.helper.MainThreadDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs use-case work on a background pool; posted results go to the main thread.
 */
class AppExecutor(private val background: ExecutorService = Executors.newCachedThreadPool()) : Queueable {

    fun execute(block: () -> Unit) {
        background.execute(block)
    }

    override fun post(r: () -> Unit) {
        MainThreadDispatcher.postToMainThread(r)
    }
}
