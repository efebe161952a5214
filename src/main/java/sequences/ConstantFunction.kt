package sequences

/**
 * A function that always returns [value].
 */
class ConstantFunction<T>(
    val value: T,
) : () -> T {
    override fun invoke(
        
    ): T {
        // Every call returns the stored reference itself, never a copy.
        return value
    }
}
