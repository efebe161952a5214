/*
 * Runs a delayed background check for the logged-in user's local chat messages whose chat id no
 * wave refers to. It moves those messages, both in Firebase Realtime Database and in the local
 * store, to the chat id of the wave whose id equals the orphaned chat id. startChatTests only
 * queues DelayedChatTests, which builds a fixer, reads messages by the user's msisdn and keeps the
 * chat ids for which countWavesWithChatId is 0. moveOrphanedMessages then copies each matching
 * remote item to the wave's chat path with blocking Tasks.await calls, deletes the original and
 * updates the local row. Any exception ends the whole run and is only logged.
 */
package app.core2

import app.chat.ChatDao
import app.chat.UserLocalStore
import app.chat.WaveDataSource
import app.concurrent.AppExecutor
import app.concurrent.DefaultAppExecutor
import app.core.UserSettings
import app.di.AppComponent
import app.logging.Logger2
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.FirebaseDatabase
import com.obvovo.data.entity.ChatMessage
import com.obvovo.data.entity.Wave
import com.obvovo.usesCase.error.WaveErrors

/**
 * Moves chat messages stored under orphaned chat ids to the chat of their wave:
 * /chats/:chat_id_wrong => /chats/:right_chat_id.
 *
 * This helper also updates the local db accordingly.
 */
class DuplicateChatsFixer(
    private val logger: Logger2,
    private val appExecutor: AppExecutor,
    private val sharedPreferences: UserSettings,
    private val waveRepository: WaveDataSource,
    private val chatRepository: ChatDao,
    private val profileRepository: UserLocalStore,
) {

    companion object {
        /**
         * Returns at once, because the check must not run on the main thread: it sleeps and blocks
         * on Tasks.await, which throws when called there.
         */
        fun startChatTests() {
            DefaultAppExecutor.getBackgroundExecutor().executeOffMainThread(DelayedChatTests)
        }
    }

    private object DelayedChatTests : () -> Unit {
        override fun invoke() {
            Thread.sleep(15000)
            val component = AppComponent.getInstance()
            // A new fixer is built on every run from AppComponent.getInstance(), so the component
            // and AppComponent.mContext must be ready by the time the delay ends.
            val helper = DuplicateChatsFixer(
                logger = component.createPrefs(AppComponent.mContext),
                appExecutor = component.dataStore,
                sharedPreferences = component.getUserSession(),
                waveRepository = component.getWaveApi(),
                chatRepository = component.createConfigStore(),
                profileRepository = component.getAccountStore()
            )
            val userId = helper.sharedPreferences.ownUserId
            val userMsisdn = helper.sharedPreferences.ownMsisdn
            // A zero user id or an empty msisdn ends the run before any query, so nothing is read
            // or moved for a logged-out session.
            if (userId == 0L || userMsisdn.isEmpty()) {
                helper.logger.info("DuplicateChatsIssue752Helper", "User apparently not logged in, not running chat tests")
                return
            }
            helper.logger.info("DuplicateChatsIssue752Helper", "Running chat tests for userId $userId($userMsisdn)")

            val messages = helper.chatRepository.getMessagesByQuery(userMsisdn)
            // Duplicates collapse, so each chat is checked once: messages in chats "10", "10" and
            // "12" give chatIds {"10", "12"} and two countWavesWithChatId calls.
            val chatIds = messages.map { it.chatId }.toSet()
            helper.logger.info("DuplicateChatsIssue752Helper", "Got ${messages.size} messages, chatIds: $chatIds")
            if (messages.isEmpty()) {
                return
            }
            // A chat id counts as orphaned when countWavesWithChatId returns 0 for it.
            val orphanedChatIds = chatIds.filter {
                helper.waveRepository.countWavesWithChatId(it) == 0L
            }.toSet()
            if (orphanedChatIds.isEmpty()) {
                helper.logger.info("DuplicateChatsIssue752Helper", "None of the previous chatIds is orphaned")
            } else {
                helper.logger.info("DuplicateChatsIssue752Helper", "Got orphaned chats: $orphanedChatIds")
                // A failure in any chat stops all later chats, but items already copied and
                // deleted stay moved; the exception is logged, not rethrown.
                try {
                    helper.moveOrphanedMessages(messages, orphanedChatIds)
                } catch (e: Exception) {
                    helper.logger.warn("DuplicateChatsIssue752Helper", "Something failed moving messages for userId $userId", e)
                }
            }
        }
    }

    private fun moveOrphanedMessages(messages: List<ChatMessage>, orphanedChatIds: Set<String>) {
        // Load the wave of each orphaned chat; chats without a numeric id
        // or without a wave are skipped.
        val orphanedChatWaves = HashMap<String, Wave>(orphanedChatIds.size)
        for (chatId in orphanedChatIds) {
            // The orphaned chat id is read as a wave id, so "42" looks up wave 42; a non-numeric
            // id or an unknown wave skips that chat.
            val waveId = chatId.toLongOrNull() ?: continue
            val wave = waveRepository.findWaveById(waveId) ?: continue
            orphanedChatWaves[chatId] = wave
        }

        for ((chatId, wave) in orphanedChatWaves) {
            val goodChatId = wave.chatId
            val badChatPath = "chats/$chatId/messages"
            val goodChatPath = "chats/$goodChatId/messages"

            // Prevents copying a chat onto itself: orphaned id "42" with wave.chatId 42 gives
            // equal paths and throws, which aborts the rest of the run through the caller's catch.
            if (badChatPath == goodChatPath) {
                throw IllegalArgumentException("Programmer error")
            }
            // Keyed by messageId, so two local messages with the same id keep only the later one,
            // and a null messageId throws.
            val orphanedMessages = HashMap<String, ChatMessage>(messages.size)
            messages.filter { it.chatId == chatId }.forEach {
                logger.info("DuplicateChatsIssue752Helper", "Would move ${it.messageId} at ${it.timestamp} from chat ${it.chatId} to ${wave.chatId}")
                orphanedMessages[it.messageId!!] = it
            }

            // Copy each matching item to the good chat path, then delete the original
            logger.info("DuplicateChatsIssue752Helper", "Fetching items at $badChatPath")
            val messagesReference = FirebaseDatabase.getInstance().getReference(badChatPath)

            // Reads the whole bad chat node once; Tasks.await blocks until the read finishes and
            // throws if it fails, before result is used.
            val oldListTask = messagesReference.startAt(null).get()
            Tasks.await(oldListTask)
            val oldItems = oldListTask.result.children
            oldItems.forEach { message ->
                val messageId = message.child("messageId").value as? String
                // Remote items are matched by their messageId child, not by their key; items with
                // no local counterpart are only logged and stay where they are.
                val orphan = orphanedMessages[messageId]
                if (orphan != null) {
                    logger.info("DuplicateChatsIssue752Helper", "Moving $badChatPath item $message with id $messageId")

                    // Copy old message item to the new chat path
                    val newChatId = goodChatId!!
                    val newItemPath = "$goodChatPath/${message.key}"
                    logger.info("DuplicateChatsIssue752Helper", "New good location would be $newItemPath")
                    val newItem = FirebaseDatabase.getInstance().getReference(newItemPath)
                    // The copy comes before the delete, so a failed copy leaves the original in
                    // place; a failed delete after a successful copy leaves the item under both
                    // chats.
                    val copyTask = newItem.setValue(message.value)
                    Tasks.await(copyTask)
                    if (!copyTask.isSuccessful) {
                        throw WaveErrors(1)
                    }

                    // Deleting old node item
                    val deleteTask = message.ref.setValue(null)
                    Tasks.await(deleteTask)
                    if (!deleteTask.isSuccessful) {
                        throw WaveErrors(2)
                    }
                    logger.info("DuplicateChatsIssue752Helper", "Successfully deleted old bad message")

                    // Update the local copy too
                    moveMessageLocally(orphan, newChatId)

                } else {
                    logger.info("DuplicateChatsIssue752Helper", "Ignoring message at $badChatPath: $message")
                }
            }

            logger.info("DuplicateChatsIssue752Helper", "Processed everything firebase at at $badChatPath, finishing local changes")
            orphanedMessages.values.forEach { message ->
                moveMessageLocally(message, wave.chatId!!)
            }
        }
    }

    /**
     * Tries to migrate a message to a new chat by id
     */
    private fun moveMessageLocally(message: ChatMessage, goodChatId: Long) {
        // moveToChat's count is only logged: 0 is reported as failed and nothing is thrown, so the
        // remote move stays even when the local one does not happen.
        val moved = chatRepository.moveToChat(message.messageId!!, message.chatId, goodChatId)
        logger.info(
            "DuplicateChatsIssue752Helper",
            "Local move of message ${message.messageId} from chatId ${message.chatId}" +
                " to $goodChatId ${if (moved > 0) "succeeded" else "failed"}"
        )
    }
}
