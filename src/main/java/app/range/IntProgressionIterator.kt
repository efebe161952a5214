/*
 * Iterates from first towards last by step, and stops right after last itself has been returned.
 */
package app.range

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, last: Int, val step: Int) : IntIterator() {
    val last: Int

    var finished: Boolean
    var next: Int

    init {
        this.last = last

        // Nothing to iterate when first already lies beyond last in the step's direction
        finished = if (step > 0) first > last else first < last
        next = if (finished) last else first
    }

    override fun hasNext(): Boolean {
        return !finished
    }

    /**
     * Trace for first 1, last 7, step 3: the calls return 1, 4 and 7, and at 7 finished is set. On
     * an empty progression next starts at last with finished already true, so nextInt throws
     * NoSuchElementException.
     */
    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (finished) {
                throw NoSuchElementException()
            }
            finished = true
        } else {
            next += step
        }
        return value
    }
}
