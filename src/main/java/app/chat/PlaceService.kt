/*
 * Callback-based place lookups: nearby a point, by search text with an optional point, and by id.
 */
package app.chat

import app.callback.Result
import com.obvovo.data.entity.GeoPoint
import com.obvovo.data.entity.Place

interface PlaceService {
    fun searchNearby(geoPoint: GeoPoint, callback: (Result<List<Place>>) -> Unit)
    fun searchPlaces(point: GeoPoint?, textToSearch: String, callback: (Result<List<Place>>) -> Unit)
    fun getPlaceById(placeId: String, callback: (Result<Place>) -> Unit)
}
