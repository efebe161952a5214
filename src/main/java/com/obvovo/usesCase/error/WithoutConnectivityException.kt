/*
 * Message-only LoggedExceptionWrapper whose constructor requires a non-null message.
 */
package com.obvovo.usesCase.error

import com.evtadex.libs.architecture.domain.LoggedExceptionWrapper

class WithoutConnectivityException(msg: String) : LoggedExceptionWrapper(msg)
