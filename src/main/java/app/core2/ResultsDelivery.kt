/*
 * Final delivery step of a server place search. It logs the number of places shown and the
 * milliseconds since startTimeMillis, then hands the list to callback.
 */
package app.core2

import com.obvovo.data.entity.Place

internal class ResultsDelivery(
    private val startTimeMillis: Long,
    private val helper: PlacesAutocompleteHelper,
    private val places: List<Place>,
    private val query: String,
    private val callback: (List<Place>) -> Unit) : () -> Unit {
    override fun invoke() {
        val elapsed = System.currentTimeMillis() - startTimeMillis
        helper.logger.info("PlacesAutocompleteHelper", "PerfMatters Showing ${places.size} results for '$query' after $elapsed ms")
        callback(places)
    }
}
