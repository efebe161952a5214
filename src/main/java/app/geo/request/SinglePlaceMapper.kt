/*
 * Turns one place-lookup feature JSON object into a parsed place.
 */
package app.geo.request

import parser.PlaceJsonParser
import org.json.JSONObject

internal val SinglePlaceMapper: (JSONObject) -> Any? =
    { element -> PlaceJsonParser.parsePlace(element) }
