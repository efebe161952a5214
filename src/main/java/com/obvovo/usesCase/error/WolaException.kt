package com.obvovo.usesCase.error

import com.evtadex.libs.architecture.domain.LoggedExceptionWrapper

class WolaException protected constructor() : LoggedExceptionWrapper(null as String?) {
    /**
     * Same format as EvtaDexException, but with a fixed null where the code goes.
     */
    override fun toString(): String {
        val msg = localizedMessage
        return if (msg != null) "WolaException(null, $msg)"
        else "WolaException(null)"
    }
}
