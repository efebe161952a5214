/*
 * Turns one nearby-search feature JSON object into a parsed place.
 */
package app.geo.request

import org.json.JSONObject
import parser.PlaceJsonParser

internal val NearbyFeatureMapper: (JSONObject) -> Any? =
    { element -> PlaceJsonParser.parsePlace(element) }
