/*
 * Lazily maps each JSONArray index to its JSONObject, in order.
 */
package app.core

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.asJsonObjectSequence(): Sequence<JSONObject> = (0..length() - 1).asSequence().map({ i -> this.getJSONObject(i) })
