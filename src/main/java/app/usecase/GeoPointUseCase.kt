/*
 * The point in Params goes unchanged to PlaceService.searchNearby, and the caller's result
 * callback is handed straight through.
 */
package app.usecase

import app.callback.Result
import app.chat.PlaceService
import com.obvovo.data.entity.GeoPoint
import com.obvovo.data.entity.Place

/**
 * Places near a point, from the places service.
 */
class GeoPointUseCase(private val placeService: PlaceService) : UseCase<GeoPointUseCase.Params, List<Place>>() {

    class Params(val geoPoint: GeoPoint) : UseCase.RequestValues

    /**
     * There is no thread switch here; the result arrives however searchNearby delivers it.
     */
    override fun run(values: Params, callback: (Result<List<Place>>) -> Unit) {
        placeService.searchNearby(values.geoPoint, callback)
    }
}
