package sequences

import collections.EmptyIterator

/**
 * A sequence without elements.
 */
public object EmptySequence : Sequence<Nothing> {
    /**
     * Every call returns the same shared EmptyIterator object, so nothing is allocated.
     */
    override fun iterator(): Iterator<Nothing> = EmptyIterator
}
