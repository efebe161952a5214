package com.evtadex.libs.architecture.domain

open class EvtaDexException protected constructor() : LoggedExceptionWrapper(null as String?) {
    /**
     * Defaults to 0, so toString gives "EvtaDexException(0, msg)" unless a code is set.
     */
    var code = 0
    override fun toString(): String {
        val msg = localizedMessage
        return if (msg != null) "EvtaDexException($code, $msg)" else "EvtaDexException($code)"
    }
}
