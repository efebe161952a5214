package app.core2

import app.chat.PlaceService
import app.concurrent.AppExecutor
import app.core.Marker2
import app.belvalio.SyncCounter
import app.logging.Logger2
import com.google.android.gms.location.FusedLocationProviderClient

class PlacesAutocompleteHelper(
    val appExecutor: AppExecutor,
    val logger: Logger2,
    val locationClient: FusedLocationProviderClient,
    val repository: PlaceService
) {
    /**
     * Both fields are read and written only while holding a lock on this instance.
     */
    class AutocompleteSearchState : Marker2() {
        // Query that results of outdated calls are compared against by prefix.
        var lastResultQuery = ""
        // Query of the latest server response.
        var currentQuery = ""
    }

    /**
     * A result counts as current only when throttle.isValue matches its call's throttleId.
     */
    val throttle = SyncCounter(0)
    val searchState  = AutocompleteSearchState()
}
