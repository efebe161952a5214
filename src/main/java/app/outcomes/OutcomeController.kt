/*
 * Abstract base for outcome senders that holds a logger, the shared OutcomeHelper and a backend,
 * which may be null.
 */
package app.outcomes

import app.outcomes.model.OutcomeSender
import com.onesignal.o1_2

abstract class OutcomeController(
    private val logger: o1_2,
    protected val outcomeHelper: OutcomeHelper,
    protected val backend: OutcomeBackend?
) : OutcomeSender
