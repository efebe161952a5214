/*
 * Helpers for building outcome payloads: turning JSON id arrays into channel-tagged influences,
 * reading the V2 flag and filling OutcomeSource bodies. buildOutcomeSource sets primary ids and
 * creates a source, and applyOutcomeBody then adds secondary ids to it. Both methods mutate the
 * DateFormats objects they are given and parse jsonBody with JSONArray, so a body that is not a
 * JSON array throws JSONException to the caller.
 */
package app.outcomes

import app.engagement.AttributionType
import app.engagement.ChannelType
import app.outcomes.domain.DateFormats
import app.outcomes.model.OutcomeInfluence
import app.outcomes.model.OutcomeSource
import com.onesignal.n3
import com.onesignal.o1_2
import com.onesignal.p2_2
import com.onesignal.q3
import org.json.JSONArray
import org.json.JSONException

class OutcomeHelper(
    private val logger: o1_2,
    private val preferences: n3,
    private val configuration: p2_2
) {

    fun addInfluences(
        ids: MutableList<OutcomeInfluence>,
        jsonArray: JSONArray?,
        type: ChannelType
    ) {
        // A null array adds nothing, and an element that getString rejects is printed and skipped,
        // so the loop still adds the remaining ids in order.
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                try {
                    val influenceId = jsonArray.getString(i)
                    ids.add(OutcomeInfluence(influenceId, type))
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    fun isOutcomesV2Enabled(): Boolean {
        // The result comes only from q3.b with q3.a, this key and false; the helper's own
        // preferences and configuration are not consulted.
        return q3.b(q3.a, "PREFS_OS_OUTCOMES_V2", false)
    }

    fun buildOutcomeSource(
        type: AttributionType,
        directOutcome: DateFormats,
        indirectOutcome: DateFormats,
        jsonBody: String
    ): OutcomeSource? {
        return when (type) {
            AttributionType.Direct -> {
                // Example: Direct with body ["a"] sets directOutcome.primaryIds to ["a"] and
                // returns a source with only a direct body; any type other than Direct or Indirect
                // returns null without parsing.
                directOutcome.primaryIds = JSONArray(jsonBody)
                OutcomeSource(directOutcome, null)
            }
            AttributionType.Indirect -> {
                indirectOutcome.primaryIds = JSONArray(jsonBody)
                OutcomeSource(null, indirectOutcome)
            }
            else -> null
        }
    }

    fun applyOutcomeBody(
        type: AttributionType,
        directOutcome: DateFormats,
        indirectOutcome: DateFormats,
        jsonBody: String,
        source: OutcomeSource?
    ): OutcomeSource? {
        when (type) {
            AttributionType.Direct -> {
                directOutcome.secondaryIds = JSONArray(jsonBody)
                // A given source is updated in place and returned, otherwise a new one is made.
                // Example: after buildOutcomeSource(Direct, …), calling this with Indirect and
                // ["b"] returns that same source with indirectBody set.
                return source?.also {
                    it.directBody = directOutcome
                } ?: OutcomeSource(directOutcome, null)
            }
            AttributionType.Indirect -> {
                indirectOutcome.secondaryIds = JSONArray(jsonBody)
                return source?.also {
                    it.indirectBody = indirectOutcome
                } ?: OutcomeSource(null, indirectOutcome)
            }
            else -> {}
        }

        return source
    }
}
