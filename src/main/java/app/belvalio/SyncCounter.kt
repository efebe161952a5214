/*
 * Integer counter whose increment and comparisons lock on the instance; isValue and matchesValue
 * give the same result.
 */
package app.belvalio

class SyncCounter(var value: Int = 0) {
    @Synchronized
    fun incrementAndGet(): Int {
        value += 1
        return value
    }

    @Synchronized
    fun isValue(value: Int): Boolean {
        return this.value == value
    }

    @Synchronized
    fun matchesValue(value: Int): Boolean {
        return this.value == value
    }

    /**
     * Identity equality: two counters holding the same value are still unequal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
