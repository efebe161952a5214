package com.obvovo.util

import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out increasing ids; only the last one handed out is the latest.
 */
class IdGenerator {
    private val last = AtomicInteger(0)

    fun nextId(): Int = last.incrementAndGet()

    fun isLatest(id: Int): Boolean = last.get() == id
}
