package app.geo.request

import com.obvovo.data.entity.GeoPoint
import app.core.asJsonObjectSequence
import network.BaseRequest
import org.json.JSONObject
import p2.t_2
import app.logging.Logger2

class NearbyPlacesRequest(
    private val lang: String,
    private val location: GeoPoint
) : BaseRequest() {

    override val name: String = "GetPlacesNearbyQuery"
    override val endpointUrl: String = "https://places-api.example/v1/reverse"

    override fun buildUrl(): t_2 {

        val b = t_2.a_2()
        b.i("https" )
        b.e("places-api.example" )
        b.a("v1")
        b.a("reverse")
        // Coordinates are written with Double.toString, for example "48.8566".
        b.b("point.lat",location.latitude.toString() )
        b.b("point.lon",location.longitude.toString() )
        b.b("layers","venue,country,locality,neighbourhood" )
        b.b("lang",lang )
        // Radius and size are fixed literal strings, the same for every call.
        b.b("boundary.circle.radius","10" )
        b.b("size", "10" )

        return b.c()
    }

    override fun parseResponse(response: String, tracker: Logger2): Any? {

        val featuresOb = JSONObject(response)
        val featuresArray = featuresOb.getJSONArray("features")

        // Every feature is returned in response order, and an empty array gives an empty list.
        return featuresArray
            .asJsonObjectSequence()
            .map(NearbyFeatureMapper)
            .toList()
    }
}
