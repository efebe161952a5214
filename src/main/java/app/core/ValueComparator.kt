package app.core

import app.belvalio.BelvalioTransaction
import java.util.Comparator

// Orders transactions by their timestamp.
internal class ValueComparator<T> : Comparator<Any> {
    override fun compare(l: Any, r: Any): Int {
        // Both arguments must be BelvalioTransaction; anything else throws ClassCastException.
        return compareValues((l as BelvalioTransaction).timestamp, (r as BelvalioTransaction).timestamp)
    }
}
