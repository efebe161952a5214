package app.core2

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.text.TextUtils
import app.callback.Failure
import app.callback.Result
import app.callback.Success
import app.concurrent.DefaultAppExecutor
import app.di.AppComponent
import app.logging.Logger2
import app.usecase.GeoPointUseCase
import app.usecase.GeoStringUseCase
import com.obvovo.data.entity.GeoPoint
import com.obvovo.data.entity.Place
import com.obvovo.data.entity.PlaceId
import java.io.IOException
import java.util.Locale

/**
 * Every client is built from AppComponent, so its instance must exist before this class is
 * constructed.
 */
class GooglePlaceHelper(private val context: Context) {

    interface PlaceLookupCallback {
        /**
         * Called with the places found by the lookup.
         *
         * @param places - a list of Place instances.
         */
        fun onPlacesLoaded(places: @JvmSuppressWildcards List<Place>)

        /**
         * Called when the lookup failed.
         */
        fun onError()
    }

    val placesApiClient: GeoPointUseCase
    private val nearbyPlacesClient: GeoStringUseCase
    val autocompleteHelper: PlacesAutocompleteHelper
    val logger: Logger2

    init {
        val component = AppComponent.getInstance()
        placesApiClient = GeoPointUseCase(component.createRequestHandler())
        placesApiClient.setExecutor(DefaultAppExecutor.instance)
        placesApiClient.tracker = component.getFileCache()
        nearbyPlacesClient = GeoStringUseCase(component.createRequestHandler())
        nearbyPlacesClient.setExecutor(DefaultAppExecutor.instance)
        nearbyPlacesClient.tracker = component.getFileCache()
        autocompleteHelper = PlacesAutocompleteHelper(
            DefaultAppExecutor.instance,
            component.getFileCache(),
            component.getFusedLocationClient(),
            component.createRequestHandler()
        )
        logger = component.getFileCache()
    }

    /** Translates [location] to an human readable string using geocoder */
    fun reverseGeocode(location: GeoPoint): String {
        val geocoder = Geocoder(context, Locale.getDefault())

        var result: List<Address>? = null
        // IOException and IllegalArgumentException (latitude outside -90..90 or longitude outside
        // -180..180) both fall through to the coordinate text.
        try {
            // Asks for at most one address, so only result[0] is ever used.
            result = geocoder.getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: IOException) {
            // No address available, the coordinates are used instead
        } catch (e: IllegalArgumentException) {
            // Invalid coordinates, they are shown as they are
        }

        if (result != null && result.size > 0) {
            val address = result[0]

            val lines = mutableListOf<String>()
            // maxAddressLineIndex is inclusive and is -1 for an address with no lines, which makes
            // the joined text an empty string.
            for (i in 0..address.maxAddressLineIndex) {
                lines.add(address.getAddressLine(i))
            }
            return TextUtils.join(", ", lines)
        } else {
            // For example, 52.52 and 13.405 become "52.52, 13.405".
            return buildString {
                append(location.latitude)
                append(", ")
                append(location.longitude)
            }
        }
    }

    /**
     * Looks up the [Place] with the given [placeId].

     * @param placeId - unique id of this place.
     * @param callback - instance of [PlaceLookupCallback] to be notified if the search has
     * completed (either sucessfully or with an error).
     */
    fun fetchPlaceById(placeId: String?, callback: PlaceLookupCallback) {
        // A null or empty id reports onError without sending any request.
        if (placeId == null || placeId.isEmpty()) {
            logger.error("GooglePlaceHelper", "Bad place id $placeId", null)
            callback.onError()
        } else {
            nearbyPlacesClient.runAsync(
                GeoStringUseCase.StringRequestValues(PlaceId(placeId), null)
            ) { result: Result<Place?> ->
                val onError = PlaceErrorHandler(this@GooglePlaceHelper, callback)
                when (result) {
                    is Success -> {
                        val place = result.value
                        if (place != null) {
                            callback.onPlacesLoaded(listOf(place))
                        } else {
                            // A successful lookup with no place is reported as an error with a
                            // null exception.
                            onError(null)
                        }
                    }

                    is Failure -> {
                        onError(result.exception)
                    }
                }
            }
        }
    }
}
