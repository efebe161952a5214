package app.core2

internal class ThrottledPlacesQuery(
    private val helper: PlacesAutocompleteHelper,
    private val query: String,
    private val throttleId: Int,
    private val callback: PlacesCallback2
) : () -> Unit {
    override fun invoke() {
        helper.logger.info("PlacesAutocompleteHelper", "PerfMatters querying server after throttle for '$query' at ${System.currentTimeMillis()}…")
        val placesLookup = LocationPlacesLookup(helper,
            query,
            throttleId,
            callback)
        // The search waits for the last known location; both the completion and failure listeners
        // run on the background executor and get the same lookup.
        helper.locationClient.lastLocation
            .addOnCompleteListener(
                helper.appExecutor.backgroundExecutor,
                com.google.firebase.firestore.core.g_2(
                    helper,
                    placesLookup
                )
            )
            .addOnFailureListener(
                helper.appExecutor.backgroundExecutor,
                LastLocationFailureHandler(
                    helper,
                    placesLookup))
    }
}
