/*
 * Contract for posting an outcome JSON body, which may be null, with a k3 response handler.
 */
package app.outcomes

import com.onesignal.k3
import org.json.JSONObject

interface OutcomeBackend {
    fun measure(jsonObject: JSONObject?, responseHandler: k3)
}
