/*
 * Passes the received argument, cast without a check to a list of places, straight to
 * onPlacesLoaded.
 */
package app.core2

import com.obvovo.data.entity.Place

internal class PlacesListHandler(
    private val callback: GooglePlaceHelper.PlaceLookupCallback
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        callback.onPlacesLoaded(p1 as List<Place>)
    }
}
