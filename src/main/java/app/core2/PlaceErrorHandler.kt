/*
 * Logs the given exception, or null, with the helper's logger, then calls onError on the lookup
 * callback.
 */
package app.core2

internal class PlaceErrorHandler(
    private val placesHelper: GooglePlaceHelper,
    private val callback: GooglePlaceHelper.PlaceLookupCallback
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        placesHelper.logger.error("GooglePlaceHelper", "Error processing place by id", p1 as Exception?)
        callback.onError()
    }
}
