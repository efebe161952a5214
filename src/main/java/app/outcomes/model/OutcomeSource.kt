/*
 * Holds an optional direct body and an optional indirect body, both mutable, and prints both in
 * toString.
 */
package app.outcomes.model

import app.outcomes.domain.DateFormats

class OutcomeSource(var directBody: DateFormats?, var indirectBody: DateFormats?) {
    override fun toString(): String {
        return "OSOutcomeSource{directBody=" + directBody + ", indirectBody=" + indirectBody + '}'
    }
}
