/*
 * Builds a reverse-geocoding request for one point and maps the returned features to parsed
 * places. buildUrl fixes the host, path, layers, radius and size, then adds the point's
 * coordinates and the language. parseResponse reads the "features" array and maps each object
 * through NearbyFeatureMapper into a list that keeps response order.
 */
package app.geo.request

import com.obvovo.data.entity.GeoPoint
import app.core.asJsonObjectSequence
import network.BaseRequest
import org.json.JSONObject
import okhttp3.HttpUrl
import app.logging.Logger2

class NearbyPlacesRequest(
    private val lang: String,
    private val location: GeoPoint
) : BaseRequest() {

    override val name: String = "GetPlacesNearbyQuery"
    override val endpointUrl: String = "https://places-api.example/v1/reverse"

    override fun buildUrl(): HttpUrl {

        val b = HttpUrl.Builder()
        b.scheme("https" )
        b.host("places-api.example" )
        b.addPathSegment("v1")
        b.addPathSegment("reverse")
        b.addQueryParameter("point.lat",location.latitude.toString() )
        b.addQueryParameter("point.lon",location.longitude.toString() )
        b.addQueryParameter("layers","venue,country,locality,neighbourhood" )
        b.addQueryParameter("lang",lang )
        // Both values are sent as fixed strings and cannot be changed by the caller.
        b.addQueryParameter("boundary.circle.radius","10" )
        b.addQueryParameter("size", "10" )

        return b.build()
    }

    /**
     * A response without "features" throws a JSONException. An empty array gives an empty list.
     */
    override fun parseResponse(response: String, tracker: Logger2): Any? {

        val featuresOb = JSONObject(response)
        val featuresArray = featuresOb.getJSONArray("features")

        return featuresArray
            .asJsonObjectSequence()
            .map(NearbyFeatureMapper)
            .toList()
    }
}
