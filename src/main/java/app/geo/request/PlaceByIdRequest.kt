/*
 * Fetches places by id and returns only the first parsed result as a Place. buildUrl sends the ids
 * and language unchanged as query parameters. parseResponse maps every feature through
 * SinglePlaceMapper but keeps only the first.
 */
package app.geo.request

import com.obvovo.data.entity.Place
import app.core.asJsonObjectSequence
import network.BaseRequest
import org.json.JSONObject
import okhttp3.HttpUrl
import app.logging.Logger2

class PlaceByIdRequest(
    private val lang: String,
    private val ids: String
) : BaseRequest() {

    override val endpointUrl: String = "https://places-api.example/v1/place"
    override val name: String = "GetPlaceByGid"

    override fun buildUrl(): HttpUrl {

        val b = HttpUrl.Builder()
        b.scheme("https" )
        b.host("places-api.example" )
        b.addPathSegment("v1")
        b.addPathSegment("place")
        // ids goes out as one parameter value exactly as given, and any list inside it is built by
        // the caller.
        b.addQueryParameter("ids",ids )
        b.addQueryParameter("lang",lang )
        return b.build()
    }

    override fun parseResponse(response: String, tracker: Logger2): Any? {

        val featuresOb = JSONObject(response)
        val featuresArray = featuresOb.getJSONArray("features")

        // An empty features array yields null. A non-null mapped value that is not a Place makes
        // the cast throw ClassCastException.
        return featuresArray
            .asJsonObjectSequence()
            .map(SinglePlaceMapper)
            .toList().firstOrNull() as Place?
    }
}
