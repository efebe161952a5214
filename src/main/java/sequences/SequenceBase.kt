package sequences

open class SequenceBase {

    companion object {
        /**
         * Wraps this iterator in a sequence that can be iterated only once.
         */
        public fun <T> Iterator<T>.asSequence(

        ): Sequence<T> =
            Sequence { this@asSequence }.let {
                // The lambda hands out this same iterator on every call, so all passes share one
                // position.
                when (it) {
                    is ConstrainedOnceSequence<*> -> it
                    else -> ConstrainedOnceSequence(it)
                }
            }
    }
}
