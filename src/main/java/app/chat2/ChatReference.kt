/*
 * Holds one chat's Firebase connection: on construction it builds a key-ordered query over
 * chats/<id>/messages and attaches two listeners to it. A single-value listener imports everything
 * the query returns and then runs the given callback, while NewMessageChildListener handles each
 * child as it is added. The remaining fields are shared state that those listeners read: the DAO,
 * own msisdn and user id, push factory, time source and executor.
 */
package app.chat2

import app.chat.ChatDao
import app.chat.UserSessionRepository
import app.concurrent.AppExecutor
import app.core.WaveFormatter
import app.logging.Logger2
import app.usecase.ChatMessageReader
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.obvovo.data.entity.FirebaseChatMessage
import push.PushFactory

class ChatReference(
        chatId: Long,
        mTracker: Logger2,
        mChatController: ChatDao,
        mPushFactory: PushFactory,
        mDateHelper: WaveFormatter,
        mAppExecutor: AppExecutor,
        sessionController: UserSessionRepository,
        getChatsUseCase: ChatMessageReader,
        callback: () -> Unit
) {
    val tracker: Logger2
    val chatController: ChatDao
    val pushFactory: PushFactory
    val msisdn: String
    val userId: Long
    val databaseReference: DatabaseReference
    val appExecutor: AppExecutor
    /**
     * Raw Firebase values keyed by child key, filled by ChatMessagesSnapshotHandler; values may be
     * null.
     */
    val messagesById: HashMap<String?, FirebaseChatMessage?>
    val dateHelper: WaveFormatter
    val childListener: ChildEventListener
    private var query: Query? = null

    init {
        messagesById = HashMap()
        this.appExecutor = mAppExecutor
        this.tracker =  mTracker
        this.chatController = mChatController
        this.pushFactory = mPushFactory
        this.dateHelper = mDateHelper
        msisdn = sessionController.ownMsisdn
        userId = sessionController.id
        databaseReference = FirebaseDatabase.getInstance().getReference("chats/$chatId")
        val lastMessage = getChatsUseCase.repository.getLastMessage(chatId)
        // Example: a last stored message with timestamp 1500 gives startAt("1500"); startAt is
        // inclusive, so that message is returned again and is skipped by the listeners' hasMessage
        // checks when its id is already stored.
        val lastMessageTimeStamp = lastMessage?.let { "" + it.timestamp }
        // Start from the newest stored message when there is one
        if (lastMessageTimeStamp != null) {
            query =
                    databaseReference.child("messages").orderByKey().startAt(lastMessageTimeStamp)
        } else {
            query = databaseReference.child("messages").orderByKey()
        }
        childListener = NewMessageChildListener(this, chatId)
        query?.let {
            it.addListenerForSingleValueEvent(ChatMessagesOnceListener(this, chatId, callback))
            it.addChildEventListener(childListener)
        }

    }


}
