package sequences

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * A sequence whose elements are produced by the suspending [builder].
 */
public class BuilderSequence(val builder: suspend SequenceScope<Any?>.() -> Unit) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> {
        return BuilderIterator<Any?>().apply {
            // The iterator is both receiver and completion; the coroutine is created without being
            // started.
            nextStep = builder.createCoroutineUnintercepted(this, this)
        }
    }
}
