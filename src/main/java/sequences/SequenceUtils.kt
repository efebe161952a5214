package sequences

/**
 * Operations on sequences.
 */
open class SequenceUtils : SequenceBase() {
    companion object {
        /**
         * Returns a sequence of the results of applying [transform] to each element of this sequence.
         */
        fun <T, R> Sequence<T>.map(
            transform: (T) -> R,
        ): Sequence<R> {
            // Lazy: transform runs only as elements are pulled, once per next call.
            return TransformingSequence(this, transform)
        }

        /**
         * Returns a [List] containing all elements of the original sequence.
         */
        public fun<T> Sequence<T>.toList(
        ): List<T> {
            val list = ArrayList<T>()
            for (item in this) {
                list.add(item)
            }
            // Returns a new list, not the ArrayList used for collecting.
            return list.toList()
        }
    }
}
