package com.evtadex.libs.architecture.domain

/**
 * Every instance starts with logged false. Either constructor sets only a cause or only a message.
 */
open class LoggedExceptionWrapper : Exception {
    /**
     * JvmField exposes this as a plain field to Java callers.
     */
    @JvmField
    var logged = false

    /**
     * Creates a wrapper exception with a cause.
     *
     * @param cause The cause for this exception.
     */
    constructor(cause: Throwable?) : super(cause) {}

    /**
     * Creates a wrapper exception with a message.
     *
     * @param msg The message for this exception.
     */
    constructor(msg: String?) : super(msg) {
    }
}
