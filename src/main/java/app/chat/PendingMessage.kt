package app.chat

import com.obvovo.data.entity.AppVersion
import network.ValueHolder

/**
 * attachment, messageId and thumbnail may be null, but localPath is always present.
 */
interface PendingMessage {
    val attachment: ValueHolder<AppVersion>?
    val localPath: String
    val messageId: String?
    val priority: Int
    val retryCount: Int
    val thumbnail: ValueHolder<*>?

    fun setStatus(status: Int)
}
