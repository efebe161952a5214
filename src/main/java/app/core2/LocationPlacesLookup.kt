/*
 * Connects the last-location step to the place search: invoked with a GeoPoint or null, it
 * searches helper.repository for query and passes the response through PlacesResultFilter.
 */
package app.core2

import com.obvovo.data.entity.GeoPoint

internal class LocationPlacesLookup(
    private val helper: PlacesAutocompleteHelper,
    private val query: String,
    private val throttleId: Int,
    private val callback: (Any?) -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        helper.repository.searchPlaces(
            p1 as GeoPoint?,
            query,
            PlacesResultFilter(
                helper,
                throttleId, callback,
                query))
    }
}
