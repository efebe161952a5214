package com.obvovo

/**
 * Something that runs posted tasks later, on its own terms (the main thread, or a lifecycle).
 */
interface Queueable {
    fun post(r: () -> Unit)

    fun enqueue(r: () -> Unit) = post(r)
}
