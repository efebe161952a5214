/*
 * Supplies RandomProvider with the calling thread's ThreadLocalRandom instance.
 */
package app.random

import randomness.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {
    override fun createRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
