/*
 * Contract for sending a named outcome with an integer weight, an optional OutcomeEvent and an
 * optional k3 callback.
 */
package app.outcomes.model

import com.onesignal.k3

interface OutcomeSender {
    fun send(name: String, weight: Int, type: OutcomeEvent?, callback: k3?)
}
