package sequences

/**
 * A sequence that starts with the value of [seed] and computes each next value by [step] from the previous one,
 * ending at the first `null`.
 */
public class GeneratorSequence<T: Any>(private val seed: () -> T?, private val step: (T) -> T?): Sequence<T> {
    /**
     * Each call starts over from the seed, so the sequence can be iterated more than once.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var nextState: Int = -2 // -2 before the seed, -1 when the next item is still to compute, 0 at the end, 1 when nextItem is ready
        var nextItem: T? = null

        private fun calcNext() {
            // The seed runs only on the first computation; later steps use the last returned item,
            // which is non-null there.
            nextItem = if (nextState == -2) seed() else step(nextItem!!)
            nextState = if (nextItem == null) 0 else 1
        }

        override fun next(): T {
            if (nextState < 0)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem as T
            // nextItem is kept: the next step is computed from it
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState < 0)
                calcNext()

            return nextState == 1
        }
    }
}
