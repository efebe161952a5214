/*
 * Wraps three place lookups as requests that are passed with the caller's callback to
 * ApiClient.execute. Each request carries a language string read fresh on every call. It is the
 * user's country setting, or the device locale's language when that setting is null.
 */
package app.chat

import app.callback.Result
import app.core.UserSettings
import app.geo.request.AutocompletePlacesRequest
import app.geo.request.NearbyPlacesRequest
import app.geo.request.PlaceByIdRequest
import com.obvovo.data.entity.GeoPoint
import com.obvovo.data.entity.Place
import network.ApiClient
import java.util.Locale

class PlaceServiceImpl(
    private val requestQueue: ApiClient,
    private val localeSettings: UserSettings
) : PlaceService {

    override fun searchNearby(geoPoint: GeoPoint, callback: (Result<List<Place>>) -> Unit) {
        val request = NearbyPlacesRequest(language, geoPoint)

        requestQueue.execute(request, callback)
    }

    override fun searchPlaces(point: GeoPoint?, textToSearch: String, callback: (Result<List<Place>>) -> Unit) {
        requestQueue.execute(AutocompletePlacesRequest(language, textToSearch, point), callback)
    }

    override fun getPlaceById(placeId: String, callback: (Result<Place>) -> Unit) {
        requestQueue.execute(PlaceByIdRequest(language, placeId), callback)
    }

    /**
     * Example: when getCountry() returns null on a device whose default locale is French, the
     * value is "fr".
     */
    private val language: String
        get() = localeSettings.getCountry() ?: Locale.getDefault().language

}
