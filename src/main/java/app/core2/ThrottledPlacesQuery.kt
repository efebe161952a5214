/*
 * Runs one throttled place search. It asks the fused location client for the last location and, on
 * the background executor, feeds it as a GeoPoint to a LocationPlacesLookup that carries query and
 * throttleId on to the search. A failure listener also receives that lookup through
 * LastLocationFailureHandler.
 */
package app.core2

import android.location.Location
import com.google.android.gms.tasks.OnCompleteListener
import com.obvovo.data.entity.GeoPoint

internal class ThrottledPlacesQuery(
    private val helper: PlacesAutocompleteHelper,
    private val query: String,
    private val throttleId: Int,
    private val callback: (Any?) -> Unit
) : () -> Unit {
    override fun invoke() {
        helper.logger.info("PlacesAutocompleteHelper", "PerfMatters querying server after throttle for '$query' at ${System.currentTimeMillis()}…")
        val placesLookup = LocationPlacesLookup(helper,
            query,
            throttleId,
            callback)
        helper.locationClient.lastLocation
            .addOnCompleteListener(
                helper.appExecutor.backgroundExecutor,
                OnCompleteListener<Location> { task ->
                    // A missing last location searches without one.
                    val location = if (task.isSuccessful) task.result else null
                    // The Location's latitude, longitude and accuracy are copied into the
                    // GeoPoint; a failed task is treated the same as having no location.
                    placesLookup(location?.let { GeoPoint(it.latitude, it.longitude, it.accuracy) })
                }
            )
            .addOnFailureListener(
                helper.appExecutor.backgroundExecutor,
                LastLocationFailureHandler(
                    helper,
                    placesLookup))
    }
}
