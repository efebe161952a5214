package parser

import com.obvovo.data.entity.GeoPoint
import com.obvovo.data.entity.Place
import org.json.JSONObject

/**
 * Reads one GeoJSON feature of the places API: `properties.gid` (the id that
 * PlaceByIdRequest asks for), `properties.name`, `properties.label` (the address line) and
 * `geometry.coordinates` as [longitude, latitude].
 */
object PlaceJsonParser {

    @JvmStatic
    fun parsePlace(feature: JSONObject): Place {
        val properties = feature.getJSONObject("properties")
        val coordinates = feature.getJSONObject("geometry").getJSONArray("coordinates")
        val location = GeoPoint(coordinates.getDouble(1), coordinates.getDouble(0), 0f)
        return Place(
            properties.getString("gid"),
            properties.optString("name"),
            properties.optString("label"),
            location
        )
    }
}
