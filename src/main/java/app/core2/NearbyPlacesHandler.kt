/*
 * Unpacks a Result holding a list of places for a PlaceLookupCallback. Success passes the list on;
 * Failure logs the exception with the GooglePlaceHelper's logger and calls onError.
 */
package app.core2

import app.callback.Failure
import app.callback.Result
import app.callback.Success
import com.obvovo.data.entity.Place

internal class NearbyPlacesHandler(
    private val callback: GooglePlaceHelper.PlaceLookupCallback,
    private val placesHelper: GooglePlaceHelper
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        // The cast is unchecked, so an argument that is not a Result throws ClassCastException.
        val result = p1 as Result<List<Place>>

        when (result) {
            is Success -> {
                callback.onPlacesLoaded(result.value)
            }

            is Failure -> {
                placesHelper.logger.error("GooglePlaceHelper", "Can't run getNearbyPlaces", result.exception)
                callback.onError()
            }
        }
    }
}
