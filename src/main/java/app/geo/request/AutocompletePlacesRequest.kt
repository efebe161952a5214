package app.geo.request

import com.obvovo.data.entity.GeoPoint
import app.core.asJsonObjectSequence
import network.BaseRequest
import org.json.JSONObject
import p2.t_2
import app.logging.Logger2

class AutocompletePlacesRequest(
    private val lang: String,
    private val text: String,
    private val focus: GeoPoint?
) : BaseRequest() {

    override val name: String = "GetPlacesAutocompleteQuery"
    override val endpointUrl: String = "https://places-api.example/v1/autocomplete"

    override fun buildUrl(): t_2 {

        val b = t_2.a_2()
        b.i("https" )
        b.e("places-api.example" )
        b.a("v1")
        b.a("autocomplete")
        // The layers value is sent as one comma-separated string.
        b.b("layers","venue,address,street" )
        b.b("lang",lang )
        b.b("text", text )

        // The coordinates are sent together or not at all, and only when focus is given.
        if(focus != null) {
            // Double.toString writes plain decimals such as "52.52".
            b.b("focus.point.lat", focus.latitude.toString() )
            b.b("focus.point.lon", focus.longitude.toString() )
        }

        return b.c()
    }

    override fun parseResponse(response: String, tracker: Logger2): Any? {

        val featuresOb = JSONObject(response)
        val featuresArray = featuresOb.getJSONArray("features")

        // Every feature is returned in response order, and an empty array gives an empty list.
        return featuresArray
            .asJsonObjectSequence()
            .map(AutocompleteFeatureMapper)
            .toList()
    }
}
