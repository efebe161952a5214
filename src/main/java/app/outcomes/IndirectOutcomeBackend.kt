/*
 * Sends an outcome body to the outcomes/measure_sources path through u3.c; the factory picks it
 * when the V2 flag is on, and a client that is not a y3 makes the cast throw ClassCastException.
 */
package app.outcomes

import com.onesignal.i3
import com.onesignal.k3
import com.onesignal.u3
import com.onesignal.x3
import com.onesignal.y3
import org.json.JSONObject

class IndirectOutcomeBackend(client: i3) : BaseOutcomeBackend(client) {
    override fun measure(jsonObject: JSONObject?, responseHandler: k3) {
        u3.c("outcomes/measure_sources", jsonObject, x3(client as y3, responseHandler))
    }
}
