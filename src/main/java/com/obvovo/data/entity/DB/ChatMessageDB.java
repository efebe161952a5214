/*
 * Stores chat messages in one SQLite table and reads them back as ChatMessage objects. Reads go
 * through rawQuery and ChatMessageDBMapper. The single-message and list readers then attach each
 * sender's User, fetched from UserDB through a per-instance cache keyed by msisdn. Writes use
 * execSQL, ContentValues inserts or update, and save returns the new row id. The table is created
 * by regenerateTable from getCreateTableSentence, and every read expects that table to exist
 * already.
 */
package com.obvovo.data.entity.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.DB.mapper.ChatMessageDBMapper;
import com.obvovo.data.entity.User;

import app.core.WaveDatabaseHelper;

import java.util.List;
import java.util.WeakHashMap;

import app.logging.Logger2;

public class ChatMessageDB extends BaseEntityDB {

    public static final String CHAT_MESSAGE_MESSAGE_ID = "message_id";
    public static final String CHAT_MESSAGE_TIMESTAMP = "timestamp";
    public static final String CHAT_MESSAGE_BODY = "body";
    public static final String CHAT_MESSAGE_CHAT_ID = "chat_id";
    public static final String CHAT_MESSAGE_SENDER = "sender";
    public static final String CHAT_MESSAGE_ATTACHMENT_RESOURCE = "attachment_resource";
    public static final String CHAT_MESSAGE_ATTACHMENT_DURATION = "attachment_duration";
    public static final String CHAT_MESSAGE_READ = "read";
    public static final String CHAT_MESSAGE_SENT = "sent";
    public static final String CHAT_MESSAGE_MESSAGE_TYPE = "message_type";

    private static final String TABLE_NAME_CHAT_MESSAGE = "chat_message";

    private final String TAG = "ChatMessageDB";

    private final String TABLE_CHAT_MESSAGE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_CHAT_MESSAGE;

    @NonNull
    private final ChatMessageDBMapper mChatMessageDBMapper;

    private UserDB mUserDB;

    /**
     * The keys are weak, so an entry goes away once its msisdn string is no longer strongly held
     * elsewhere; the cache saves repeat lookups only while those strings stay alive.
     */
    private WeakHashMap<String, User> mUserCache = new WeakHashMap<>();

    public ChatMessageDB(WaveDatabaseHelper waveDatabaseHelper, Logger2 logger, UserDB userDB) {
        super(waveDatabaseHelper, logger);
        mUserDB = userDB;
        mChatMessageDBMapper = new ChatMessageDBMapper(mTracker);
    }

    /**
     * Returns the cached User or asks UserDB. A null result is stored too, but get returns null
     * for it, so such an msisdn is looked up again on every call.
     */
    private User getUser(String msisdn) {
        User user = mUserCache.get(msisdn);
        if (user == null) {
            user = mUserDB.getByMsisdn(msisdn);
            mUserCache.put(msisdn, user);
        }
        return user;
    }

    /**
     * Creates the table only when sqlite_master lists no table of that name, so existing rows are
     * kept. It takes the database as a parameter and needs no instance.
     */
    public static void regenerateTable(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM " + "sqlite_master" + " WHERE type = 'table' AND name = '" + TABLE_NAME_CHAT_MESSAGE + "' ", null);
        if (cursor.getCount() == 0) {
            db.execSQL(getCreateTableSentence());
        }
        cursor.close();
    }

    /**
     * True when at least one row has this message id; the mapper's list is only checked for null
     * and size.
     */
    public boolean chatMessageAlreadyAdded(String messageId) {
        String query = "SELECT * FROM " + TABLE_NAME_CHAT_MESSAGE + " WHERE " + CHAT_MESSAGE_MESSAGE_ID + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageId)});
        List<ChatMessage> chatMessageList;
        chatMessageList = mChatMessageDBMapper.mapChatMessageList(cursor);
        return chatMessageList != null && chatMessageList.size() > 0;
    }

    public void deleteAll() {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME_CHAT_MESSAGE);
    }

    /**
     * chatId is concatenated into the SQL. chat_id is a TEXT column, so SQLite applies text
     * affinity to the numeric literal, and 42 matches a stored '42'.
     */
    public void deleteChats(long chatId) {
        getWritableDatabase().execSQL("DELETE FROM " +
                TABLE_NAME_CHAT_MESSAGE + " " +
                "WHERE " + ChatMessageDB.CHAT_MESSAGE_CHAT_ID + " = " + chatId);
    }

    /**
     * Looks up by message id with LIMIT 1 and no ORDER BY, so when several rows share an id any
     * one of them may come back; the sender's User is attached afterwards.
     */
    @Nullable
    public ChatMessage get(String messageId) {
        String query = "SELECT * "
                + "FROM " + TABLE_NAME_CHAT_MESSAGE + " "
                + "WHERE " + CHAT_MESSAGE_MESSAGE_ID + " = ? "
                + "LIMIT 1";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageId)});
        ChatMessage chatMessage = mChatMessageDBMapper.mapChatMessage(cursor);

        if (chatMessage != null) {
            chatMessage.setUser(getUser(chatMessage.getSender()));
        }
        return chatMessage;
    }

    /**
     * Oldest first by timestamp. Every message gets its sender's User, and messages from the same
     * sender can reuse one UserDB result through the cache.
     */
    public List<ChatMessage> getAllChatMessages(long chatId) {
        String query;
        query = "SELECT * FROM " + TABLE_NAME_CHAT_MESSAGE
                + " WHERE " + CHAT_MESSAGE_CHAT_ID + " = " + chatId
                + " ORDER BY " + CHAT_MESSAGE_TIMESTAMP + " ASC";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        List<ChatMessage> chatMessages = mChatMessageDBMapper.mapChatMessageList(cursor);

        if (chatMessages != null && chatMessages.size() > 0) {
            for (int i = 0; i < chatMessages.size(); i++) {
                chatMessages.get(i).setUser(getUser(chatMessages.get(i).getSender()));
            }
        }

        return chatMessages;
    }

    /**
     * Looks up by the autoincrement id column, the value save returns, not by message id.
     */
    @Nullable
    public ChatMessage getChatMessageByRowId(long rowId) {
        String query = "SELECT * FROM " + TABLE_NAME_CHAT_MESSAGE
                + " WHERE " + ID + " = " + rowId;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ChatMessage chatMessage = mChatMessageDBMapper.mapChatMessage(cursor);

        if (chatMessage != null) {
            chatMessage.setUser(getUser(chatMessage.getSender()));
        }

        return chatMessage;
    }

    /**
     * The row with the highest timestamp in the chat; when timestamps are equal, SQLite may return
     * any of the tied rows.
     */
    @Nullable
    public ChatMessage getLastMessageFromChat(long chatId) {
        String query = "SELECT * FROM " + TABLE_NAME_CHAT_MESSAGE
                + " WHERE " + CHAT_MESSAGE_CHAT_ID + " = " + chatId
                + " ORDER BY " + CHAT_MESSAGE_TIMESTAMP + " DESC "
                + " LIMIT 1";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ChatMessage chatMessage = mChatMessageDBMapper.mapChatMessage(cursor);
        if (chatMessage != null) {
            chatMessage.setUser(getUser(chatMessage.getSender()));
        }
        return chatMessage;
    }

    /**
     * COUNT(*) always yields exactly one row, so moveToNext lands on it, and a chat with no unread
     * messages gives 0. The try-with-resources block closes the cursor.
     */
    public long getNumberOfUnreadChatMessages(long chatId) {
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME_CHAT_MESSAGE
                + " WHERE " + CHAT_MESSAGE_CHAT_ID + " = " + chatId
                + " AND " + CHAT_MESSAGE_READ + " = " + 0
                + " ORDER BY " + CHAT_MESSAGE_TIMESTAMP + " ASC";
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery(query, null)) {
            cursor.moveToNext();
            return cursor.getLong(0);
        }
    }

    /**
     * Messages from this sender whose chat_id is one of the id_wave values in the wave table.
     */
    @NonNull
    public List<ChatMessage> getSuspiciousChatMessageSentByMsisdn(String sender) {
        String query = "SELECT * FROM " + TABLE_NAME_CHAT_MESSAGE
                + " WHERE " + CHAT_MESSAGE_CHAT_ID + " IN (SELECT id_wave FROM wave)"
                + " AND " + CHAT_MESSAGE_SENDER + " == ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sender)});
        return mChatMessageDBMapper.mapChatMessageList(cursor);
    }

    /**
     * Same as getAllChatMessages, but only rows with read = 0, oldest first.
     */
    public List<ChatMessage> getUnreadChatMessages(long chatId) {
        String query;
        query = "SELECT * FROM " + TABLE_NAME_CHAT_MESSAGE
                + " WHERE " + CHAT_MESSAGE_CHAT_ID + " = " + chatId
                + " AND " + CHAT_MESSAGE_READ + " = " + 0
                + " ORDER BY " + CHAT_MESSAGE_TIMESTAMP + " ASC";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        List<ChatMessage> chatMessages = mChatMessageDBMapper.mapChatMessageList(cursor);

        if (chatMessages != null && chatMessages.size() > 0) {
            for (int i = 0; i < chatMessages.size(); i++) {
                chatMessages.get(i).setUser(getUser(chatMessages.get(i).getSender()));
            }
        }

        return chatMessages;
    }

    /**
     * Rows with sent = 0. Unlike the other list readers it calls size() without a null check, so
     * it relies on the mapper returning a list.
     */
    @NonNull
    public List<ChatMessage> getUnsentMessages(long chatId) {
        String query;

        query = "SELECT * FROM " + TABLE_NAME_CHAT_MESSAGE + " WHERE " + CHAT_MESSAGE_CHAT_ID + " = " + chatId + " AND " + CHAT_MESSAGE_SENT + " = 0";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        List<ChatMessage> chatMessages = mChatMessageDBMapper.mapChatMessageList(cursor);

        if (chatMessages.size() > 0) {
            for (int i = 0; i < chatMessages.size(); i++) {
                chatMessages.get(i).setUser(getUser(chatMessages.get(i).getSender()));
            }
        }

        return chatMessages;
    }

    /**
     * Flips read from 0 to 1 for the whole chat; rows already read are left as they are.
     */
    public void markAllChatMessagesAsRead(long chatId) {
        getWritableDatabase().execSQL("UPDATE "
                + TABLE_NAME_CHAT_MESSAGE
                + " set " + CHAT_MESSAGE_READ + " = 1"
                + " WHERE " + CHAT_MESSAGE_READ + " = 0"
                + " AND " + CHAT_MESSAGE_CHAT_ID + " = " + chatId);
    }

    /**
     * Matches every row with this message id, not just one.
     */
    public void markChatMessagesAsRead(String messageId) {
        getWritableDatabase().execSQL("UPDATE "
                + TABLE_NAME_CHAT_MESSAGE
                + " set " + CHAT_MESSAGE_READ + " = 1"
                + " WHERE " + CHAT_MESSAGE_MESSAGE_ID + " = ?", new Object[]{String.valueOf(messageId)});
    }

    public void markChatMessagesAsSent(String messageId) {
        getWritableDatabase().execSQL("UPDATE "
                + TABLE_NAME_CHAT_MESSAGE
                + " set " + CHAT_MESSAGE_SENT + " = 1"
                + " WHERE " + CHAT_MESSAGE_MESSAGE_ID + " = ?", new Object[]{String.valueOf(messageId)});
    }

    /**
     * Returns the new row id. Failures are logged through mTracker and give -1, whether
     * insertOrThrow throws SQLException or returns -1. message_id has no uniqueness constraint, so
     * saving the same message twice makes two rows; chatMessageAlreadyAdded can be checked first.
     */
    public long save(ChatMessage chatMessage) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(CHAT_MESSAGE_MESSAGE_ID, chatMessage.getMessageId());
        value.put(CHAT_MESSAGE_TIMESTAMP, chatMessage.getTimestamp());
        value.put(CHAT_MESSAGE_BODY, chatMessage.getBody());
        value.put(CHAT_MESSAGE_CHAT_ID, chatMessage.getChatId());
        value.put(CHAT_MESSAGE_SENDER, chatMessage.getSender());
        value.put(CHAT_MESSAGE_MESSAGE_TYPE, chatMessage.getMessageType());
        value.put(CHAT_MESSAGE_ATTACHMENT_RESOURCE, chatMessage.getAttachmentResource());
        value.put(CHAT_MESSAGE_ATTACHMENT_DURATION, chatMessage.getAttachmentDuration());
        // ContentValues stores the boolean as 1 or 0 in the INTEGER column, and that is what the
        // read = 0 filters compare against.
        value.put(CHAT_MESSAGE_READ, chatMessage.isRead());
        value.put(CHAT_MESSAGE_SENT, chatMessage.getSent());
        try {
            long response = db.insertOrThrow(TABLE_NAME_CHAT_MESSAGE, null, value);
            if (response == -1L) {
                mTracker.error(TAG, "Not inserting chat message: " + chatMessage.toString(), new Exception());
            }

            return response;
        } catch (SQLException e) {
            mTracker.error(TAG, "Not inserting message: " + chatMessage.toString(), e);
        }

        return -1L;
    }

    /**
     * Rewrites the message id and attachment resource of one row chosen by its row id. Both values
     * pass through String.valueOf, so a null becomes the text null rather than SQL NULL.
     */
    public void updateAttachmentChatMessage(long rowId, ChatMessage chatMessage) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE "
                + TABLE_NAME_CHAT_MESSAGE
                + " set " + CHAT_MESSAGE_MESSAGE_ID + " = ?, " +
                CHAT_MESSAGE_ATTACHMENT_RESOURCE + " = ?"
                + " WHERE " + ID + " = " + rowId,
                new Object[]{String.valueOf(chatMessage.getMessageId()), String.valueOf(chatMessage.getAttachmentResource())});
    }

    /**
     * Sets the attachment path on every row with this message id, and the same String.valueOf rule
     * turns a null path into the text null.
     */
    public void updateChatMessageResource(String messageId, String attachmentPath) {
        String query = "UPDATE "
                + TABLE_NAME_CHAT_MESSAGE
                + " set " + CHAT_MESSAGE_ATTACHMENT_RESOURCE + " = ?"
                + " WHERE " + CHAT_MESSAGE_MESSAGE_ID + " = ?";

        getWritableDatabase().execSQL(query, new Object[]{String.valueOf(attachmentPath), String.valueOf(messageId)});
    }

    /**
     * Moves a message to another chat only if it still has oldChatId, and returns how many rows
     * changed, 0 when none matched. The wave id is written as text, matching the TEXT chat_id
     * column.
     */
    public int updateChatRelationship(String messageId, String oldChatId, long waveId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CHAT_MESSAGE_CHAT_ID, String.valueOf(waveId));
        return db.update(TABLE_NAME_CHAT_MESSAGE,
                values,
                CHAT_MESSAGE_MESSAGE_ID + " == ? AND " +
                        CHAT_MESSAGE_CHAT_ID + " == ?",
                new String[]{
                        messageId,
                        oldChatId
                });
    }

    /**
     * Only id is constrained. message_id may repeat, which is why the update and delete methods
     * that go by message id can touch several rows.
     */
    public static String getCreateTableSentence() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME_CHAT_MESSAGE + " (");
        sb.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(CHAT_MESSAGE_MESSAGE_ID + " TEXT, ");
        sb.append(CHAT_MESSAGE_TIMESTAMP + " INTEGER, ");
        sb.append(CHAT_MESSAGE_BODY + " TEXT, ");
        sb.append(CHAT_MESSAGE_CHAT_ID + " TEXT, ");
        sb.append(CHAT_MESSAGE_SENDER + " TEXT, ");
        sb.append(CHAT_MESSAGE_MESSAGE_TYPE + " TEXT, ");
        sb.append(CHAT_MESSAGE_ATTACHMENT_RESOURCE + " TEXT, ");
        sb.append(CHAT_MESSAGE_ATTACHMENT_DURATION + " INTEGER, ");
        sb.append(CHAT_MESSAGE_READ + " INTEGER, ");
        sb.append(CHAT_MESSAGE_SENT + " INTEGER ");
        sb.append(");");
        return sb.toString();
    }

}
