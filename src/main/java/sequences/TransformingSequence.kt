package sequences

/**
 * A sequence that returns the results of applying [transformer] to the elements of the underlying [sequence].
 */
class TransformingSequence<T, R>
constructor(
    sequence: Sequence<T>,
    transformer: (T) -> R,
) : Sequence<R> {

    private val sequence: Sequence<T> = sequence

    private val transformer: (T) -> R = transformer

    override fun iterator(): Iterator<R> = object : Iterator<R> {
        // Each call takes a fresh underlying iterator; transformer reruns on every pass, with no
        // caching.
        val iterator = sequence.iterator()
        override fun next(): R {
            return transformer(iterator.next())
        }
        override fun hasNext(): Boolean = iterator.hasNext()
    }
}
