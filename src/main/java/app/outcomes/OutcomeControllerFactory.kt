/*
 * Picks the outcome controller from the V2 flag: V2 with IndirectOutcomeBackend when the flag is
 * on, otherwise V1 with DirectOutcomeBackend, and both share this factory's one OutcomeHelper.
 */
package app.outcomes

import com.onesignal.i3
import com.onesignal.n3
import com.onesignal.o1_2
import com.onesignal.p2_2

class OutcomeControllerFactory(
    private val logger: o1_2,
    private val apiClient: i3,
    preferences: n3?,
    configuration: p2_2?
) {
    /**
     * preferences and configuration are nullable parameters, but both must be non-null here, or
     * building the factory throws NullPointerException.
     */
    private val outcomeHelper = OutcomeHelper(logger, preferences!!, configuration!!)

    fun create(): OutcomeController {
        return if (outcomeHelper.isOutcomesV2Enabled()) {
            OutcomeControllerV2(logger, outcomeHelper, IndirectOutcomeBackend(apiClient))
        } else {
            OutcomeControllerV1(logger, outcomeHelper, DirectOutcomeBackend(apiClient))
        }
    }
}
