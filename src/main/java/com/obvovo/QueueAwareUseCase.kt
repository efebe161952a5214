package com.obvovo

/**
 * A use case whose results are delivered through a queue (a screen's lifecycle queue).
 */
interface QueueAwareUseCase {
    fun setQueueable(queueable: Queueable?)

    fun attachQueue(queueable: Queueable) = setQueueable(queueable)
}
