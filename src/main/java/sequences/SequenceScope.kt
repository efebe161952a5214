package sequences

/**
 * The internal constructor keeps implementations inside this module.
 */
public abstract class SequenceScope<in T> internal constructor() {

    /**
     * Yields a value to the [Iterator] being built.
     */
    public abstract suspend fun yieldValue(value: T)

    /**
     * Yields the values of [iterator] to the [Iterator] being built.
     */
    public abstract suspend fun yieldAll(iterator: Iterator<T>)
}
