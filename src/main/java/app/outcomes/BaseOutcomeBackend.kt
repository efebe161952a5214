/*
 * Abstract base that keeps the i3 client for its subclasses.
 */
package app.outcomes

import com.onesignal.i3

abstract class BaseOutcomeBackend(protected val client: i3) : OutcomeBackend
