/*
 * Turns rows of a chat message cursor into ChatMessage objects, reading every column by name.
 * mapChatMessageList walks the cursor, logs any error and always closes the cursor. mapChatMessage
 * builds on it and returns a single message only when exactly one row was read.
 */
package com.obvovo.data.entity.DB.mapper;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.obvovo.data.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger2;

public class ChatMessageDBMapper {

    private final String TAG = "ChatMessageDBMapper";

    private Logger2 mTracker;

    public ChatMessageDBMapper(Logger2 tracker) {
        mTracker = tracker;
    }

    /**
     * Returns null for zero rows or for more than one; the cursor is consumed and closed in both
     * cases.
     */
    public ChatMessage mapChatMessage(Cursor cursor) {

        List<ChatMessage> lstMessages = mapChatMessageList(cursor);

        if (lstMessages.size() == 1) {
            return lstMessages.get(0);
        }
        return null;
    }

    @NonNull
    public List<ChatMessage> mapChatMessageList(Cursor cursor) {
        // Never returns null. If reading fails partway, the messages read before the error are
        // still returned.
        ArrayList<ChatMessage> usersList = new ArrayList<>();


        try {
            if (cursor.getCount() > 0) {
                // Reading starts from the cursor's current position, so only a freshly opened
                // cursor yields every row.
                while (cursor.moveToNext()) {

                    // Read the content in SQLite
                    String messageId = cursor.getString(cursor.getColumnIndex("message_id"));

                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    String body = cursor.getString(cursor.getColumnIndex("body"));

                    String chatId = cursor.getString(cursor.getColumnIndex("chat_id"));

                    String sender = cursor.getString(cursor.getColumnIndex("sender"));

                    String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                    String attachmentResource = cursor.getString(cursor.getColumnIndex("attachment_resource"));

                    int attachmentDuration = cursor.getInt(cursor.getColumnIndex("attachment_duration"));

                    // 1 means true; 0 or any other stored value reads as false, and the same holds
                    // for sent.
                    boolean read = cursor.getInt(cursor.getColumnIndex(("read"))) == 1;

                    boolean sent = cursor.getInt(cursor.getColumnIndex(("sent"))) == 1;

                    // The constructor takes the attachment resource before the message type, which
                    // is the reverse of the order they are read above.
                    ChatMessage contact = new ChatMessage(messageId, timestamp, body, attachmentResource, messageType,
                            attachmentDuration, chatId, sender, read, sent);

                    usersList.add(contact);
                }
            }


        } catch (Exception e) {
            mTracker.logError(TAG, "Error mapping chat messages", e);
        } finally {
            // The cursor is closed even after an error, so callers must not use it after this
            // call.
            cursor.close();
        }

        return usersList;
    }
}
