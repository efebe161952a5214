/*
 * Pairs an influence id, which may be null, with its ChannelType; the class is open, so it can be
 * subclassed.
 */
package app.outcomes.model

import app.engagement.ChannelType

open class OutcomeInfluence(val influenceId: String?, val channel: ChannelType)
