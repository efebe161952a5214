package app.usecase

import app.callback.Result
import app.chat.PlaceService
import com.obvovo.data.entity.Place
import com.obvovo.data.entity.PlaceId

/**
 * One place by its id, from the places service.
 */
class GeoStringUseCase(private val placeService: PlaceService) : UseCase<GeoStringUseCase.StringRequestValues, Place?>() {

    /**
     * [language] is not handed on: [PlaceService.getPlaceById] takes none and uses the settings' one.
     */
    class StringRequestValues(val placeId: PlaceId, val language: String?) : UseCase.RequestValues

    override fun run(values: StringRequestValues, callback: (Result<Place?>) -> Unit) {
        placeService.getPlaceById(values.placeId.value, callback)
    }
}
