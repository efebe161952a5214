/*
 * Serializable marker type for blocks a presenter registers as fragment result listeners.
 */
package app.mvp

import java.io.Serializable

open class ChannelBlock<in T> : Serializable
