/*
 * Chat sender and registry, used as a lazily built singleton. Chat ids are registered under the
 * ChatRegistry lock, each gaining a ChatReference whose initial load ends by scheduling a resend
 * of that chat's unsent messages. Outgoing messages are written to the chat's Firebase "messages"
 * node keyed by send time, and ChatMessageSendListener handles completion on the background
 * executor. Attachments given as local paths are uploaded first on a new thread, with a
 * ChatMessageCallback passed to the upload task.
 */
package app.chat2

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.chat.ChatDao
import app.chat.UserSessionRepository
import app.concurrent.AppExecutor
import app.concurrent.DefaultAppExecutor
import app.core.Marker2
import app.core.WaveFormatter
import app.di.AppComponent
import app.logging.Logger2
import app.usecase.ChatMessageReader
import app.usecase.FileUploader
import app.usecase.UploadAudioTask
import app.usecase.UploadFileTask
import com.obvovo.data.entity.FirebaseChatMessage
import push.PushFactory
import java.io.File

class FirebaseChatManager private constructor(
        val pushFactory: PushFactory,
        val chatController: ChatDao,
        val sessionController: UserSessionRepository,
        val dateHelper: WaveFormatter,
        val tracker: Logger2,
        val fileUploader: FileUploader,
        val getChatsUseCase: ChatMessageReader,
        val appExecutor: AppExecutor
) {

    companion object {

        // Creates a Firebase reference for a numeric chat id unless one is already registered.
        // Callers hold the registry lock.
        @JvmStatic
        fun registerChat(
                firebaseChatManager: FirebaseChatManager,
                chatRegistry: ChatRegistry,
                str: String
        ) {
            var l: Long
            // A non-numeric id is logged and mapped to 0, which the check below rejects.
            try {
                l = java.lang.Long.valueOf(str).toLong()
            } catch (e: NumberFormatException) {
                firebaseChatManager.tracker.warn("ChatFirebase", "Couldn't parse '" + str + '\''.toString(), null)
                l = 0
            }

            // Creates a reference only for a nonzero id not yet registered. Example: an
            // unregistered "42" creates ChatReference(42); "42" again, "0" or "abc" only log "Not
            // creating".
            if (chatRegistry.chatsById[str] == null && l != 0L) {
                val tracker2 = firebaseChatManager.tracker
                val stringBuilder = StringBuilder()
                stringBuilder.append("Creating chat reference for ")
                stringBuilder.append(l)
                stringBuilder.append(" (")
                stringBuilder.append(str)
                stringBuilder.append(')')
                tracker2.trace("ChatFirebase", stringBuilder.toString())
                // ResendUnsentScheduler is the reference's initial-load callback, so this chat's
                // unsent messages are resent after its first bulk read.
                chatRegistry.chatsById[str] = ChatReference(l, firebaseChatManager.tracker, firebaseChatManager.chatController, firebaseChatManager.pushFactory, firebaseChatManager.dateHelper, firebaseChatManager.appExecutor, firebaseChatManager.sessionController, firebaseChatManager.getChatsUseCase, ResendUnsentScheduler(firebaseChatManager, l))
                return
            }

            val tracker2 = firebaseChatManager.tracker
            val stringBuilder = StringBuilder()
            stringBuilder.append("Not creating chat reference for ")
            stringBuilder.append(str)
            tracker2.trace("ChatFirebase", stringBuilder.toString())
        }

        /**
         * Kotlin's default lazy is synchronized, so the factory runs once, on the first
         * getInstance call from any thread.
         */
        private val INSTANCE: Lazy<FirebaseChatManager> = lazy(FirebaseChatManager.FirebaseChatManagerFactory)

        @JvmStatic
        fun getInstance(): FirebaseChatManager = INSTANCE.value
    }

    /**
     * The registry object itself is the lock; chatsById is a plain HashMap, accessed under
     * synchronized(chatRegistry) by the registrars and sendMessage.
     */
    val chatRegistry =  FirebaseChatManager.ChatRegistry()

    @WorkerThread
    fun sendTextMessage(chatId: String, str2: String?, chatMessageId: String) {
        // Text messages carry no attachment and a duration of 0.
        sendMessage(chatId, str2, null, "text", 0, chatMessageId)
    }

    @WorkerThread
    fun sendAttachmentMessage(
            chatId: String,
            chatMessageAttachmentResource: String,
            chatMessageAttachmentType: String,
            chatMessageId: String,
            i: Int
    ) {
        // A resource starting with "http" counts as already uploaded and is sent directly with the
        // given type; local audio or image paths are uploaded first, and a local path of any other
        // type is dropped without sending.
        if (chatMessageAttachmentResource.startsWith("http")) {
            sendMessage(chatId, null, chatMessageAttachmentResource, chatMessageAttachmentType, i, chatMessageId)
        } else if (chatMessageAttachmentType == "audio") {
            // The callback's last argument is 0 for the audio upload and 1 for the image upload.
            Thread(
                    UploadAudioTask(
                            fileUploader,
                            File(chatMessageAttachmentResource),
                            ChatMessageCallback(this, chatMessageId, chatId, i, 0)
                    )
            ).start()
        } else if (chatMessageAttachmentType == "image") {
            Thread(
                    UploadFileTask(
                            fileUploader,
                            File(chatMessageAttachmentResource),
                            ChatMessageCallback(
                                    this,
                                    chatMessageId,
                                    chatId,
                                    i,
                                    1
                            )
                    )
            ).start()
        }
    }

    @AnyThread
    fun sendMessageInBackground(chatId: String, str2: String?, str3: String?, chatMessageId: String) {
        // Queues the send on the executor, since sendMessage is marked @WorkerThread; the third
        // argument is the message type, with no attachment and duration 0.
        appExecutor.executeOffMainThread(object : () -> Unit {
            override fun invoke() {
                sendMessage(chatId, str2, null, str3, 0, chatMessageId)
            }
        })
    }

    /**
     * Parameters, as the call sites use them: chat id, body, attachment resource, type, attachment
     * duration, message id.
     */
    @WorkerThread
    fun sendMessage(
            str: String,
            str2: String?,
            str3: String?,
            str4: String?,
            i: Int,
            str5: String?
    ) {
        // Only the lookup is locked; the write below runs after the lock is released.
        val chatReference = synchronized(chatRegistry) {
            chatRegistry.chatsById[str]
        }
        // Sending to an unregistered chat id does nothing.
        if (chatReference == null) {
            return
        }
        val firebaseChatMessage = FirebaseChatMessage(
                str5,
                str2,
                chatReference.msisdn,
                str4,
                str3,
                i,
                chatReference.userId
        )
        // The send time is used as the message key in the chat's "messages" node
        val currentTimeMillis = chatReference.dateHelper.currentTimeMillis()
        // setValue completes asynchronously; ChatMessageSendListener receives the key time,
        // message fields and chat id, and runs on the background executor.
        chatReference.databaseReference.child("messages")
                .child(currentTimeMillis.toString())
                .setValue(firebaseChatMessage).addOnCompleteListener(
                        DefaultAppExecutor.instance.backgroundExecutor,
                        ChatMessageSendListener(
                                chatReference,
                                str5,
                                currentTimeMillis,
                                str3,
                                str4,
                                i,
                                str,
                                firebaseChatMessage
                        )
                )
    }

    class ChatRegistry : Marker2() {
        val chatsById: MutableMap<String, ChatReference> = HashMap()
    }

    private object FirebaseChatManagerFactory: ()->FirebaseChatManager {
        /**
         * Builds the manager from AppComponent's providers, passed positionally in constructor
         * order.
         */
        override fun invoke(): FirebaseChatManager {
            return AppComponent.getInstance().run {
                FirebaseChatManager(
                    PushFactory(AppComponent.mContext, getFileCache()), getChatDao(),
                    getStorage(), getDispatcher(), getFileCache(), FileUploader(getChatDao()), createTimestampProvider(), DefaultAppExecutor.instance
                )
            }

        }
    }
}
