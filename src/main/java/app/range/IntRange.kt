/*
 * Closed Int range with step 1, whose start and endInclusive map to the progression's first and
 * last. Every empty range counts as equal and hashes to -1.
 */
package app.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    override val start: Int
        get() = first

    override val endInclusive: Int
        get() = last

    /**
     * Example: IntRange(5, 2) equals IntRange(1, 0) because both are empty. Two non-empty ranges
     * must match in both bounds.
     */
    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            if (!isEmpty() || !other.isEmpty()) {
                if (first != other.first || last != other.last) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Example: 2..3 hashes to 2 * 31 + 3 = 65.
     */
    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (first * 31 + last)
    }

    override fun isEmpty(): Boolean {
        return first > last
    }

    override fun toString(): String {
        return "$first..$last"
    }

    companion object {
        val nullRange: IntRange? = null
        val EMPTY = IntRange(1, 0)
    }
}
