/*
 * Builds the autocomplete request URL and turns the response's features into parsed places.
 * buildUrl fixes the scheme, host, path and layers, then adds the language, the search text and an
 * optional focus point. parseResponse reads the top-level "features" array and passes each object
 * through AutocompleteFeatureMapper, collecting the results into a list in response order.
 */
package app.geo.request

import com.obvovo.data.entity.GeoPoint
import app.core.asJsonObjectSequence
import network.BaseRequest
import org.json.JSONObject
import okhttp3.HttpUrl
import app.logging.Logger2

class AutocompletePlacesRequest(
    private val lang: String,
    private val text: String,
    private val focus: GeoPoint?
) : BaseRequest() {

    override val name: String = "GetPlacesAutocompleteQuery"
    override val endpointUrl: String = "https://places-api.example/v1/autocomplete"

    override fun buildUrl(): HttpUrl {

        val b = HttpUrl.Builder()
        b.scheme("https" )
        b.host("places-api.example" )
        b.addPathSegment("v1")
        b.addPathSegment("autocomplete")
        b.addQueryParameter("layers","venue,address,street" )
        b.addQueryParameter("lang",lang )
        b.addQueryParameter("text", text )

        // Latitude and longitude are added as a pair or not at all. With no focus, the query
        // carries only layers, lang and text.
        if(focus != null) {
            b.addQueryParameter("focus.point.lat", focus.latitude.toString() )
            b.addQueryParameter("focus.point.lon", focus.longitude.toString() )
        }

        return b.build()
    }

    override fun parseResponse(response: String, tracker: Logger2): Any? {

        val featuresOb = JSONObject(response)
        val featuresArray = featuresOb.getJSONArray("features")

        // A response without a "features" array makes getJSONArray throw a JSONException before
        // any mapping runs.
        return featuresArray
            .asJsonObjectSequence()
            .map(AutocompleteFeatureMapper)
            .toList()
    }
}
