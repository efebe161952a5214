/*
 * Handles a server's place list: it logs the elapsed time, records query as
 * searchState.currentQuery, and posts a ResultsDelivery through MainThreadExecutor.post2 to pass
 * the list on.
 */
package app.core2

import com.obvovo.data.entity.Place

internal class ServerResultHandler(
    private val startTimeMillis: Long,
    private val helper: PlacesAutocompleteHelper,
    private val query: String,
    private val callback: (List<Place>) -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val places = p1 as List<Place>
        var elapsed = System.currentTimeMillis() - startTimeMillis
        helper.logger.info("PlacesAutocompleteHelper", "PerfMatters Server returned ${places.size} results for '$query' after $elapsed ms")
        // Written under the same searchState lock that PlacesResultFilter takes when it reads
        // currentQuery.
        synchronized(helper.searchState) {
            helper.searchState.currentQuery = query }

        MainThreadExecutor.post2(
            ResultsDelivery(
                startTimeMillis,
                helper,
                places,
                query,
                callback
            )
        )
    }
}
