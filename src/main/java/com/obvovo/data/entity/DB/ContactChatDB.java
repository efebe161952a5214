/*
 * Stores contact chats in one SQLite table, keyed by the chat's own id, and keeps their member
 * lists in WaveChatMemberDB. Readers map rows with a new ContactChatDBMapper on each call and then
 * attach members fetched by chat id. save rewrites the members first and then inserts the chat
 * row. The table's unique constraint on contact_chat_id turns a repeated save into a replacement.
 */
package com.obvovo.data.entity.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.DB.mapper.ContactChatDBMapper;

import app.core.WaveDatabaseHelper;

import java.util.List;

import app.logging.Logger2;

public class ContactChatDB extends BaseEntityDB {

    //GENERAL
    public static final String CONTACT_CHAT_CONTACT_CHAT_ID = "contact_chat_id";
    public static final String CONTACT_CHAT_STATE_DESCRIPTION = "state_description";
    public static final String CONTACT_CHAT_UPDATED_AT = "updated_at";
    public static final String CONTACT_CHAT_IMPORTED_CREATED_AT = "imported_created_at";
    public static final String CONTACT_CHAT_IMPORTED_UPDATED_AT = "imported_updated_at";
    public static final String CONTACT_CHAT_TITLE = "title";
    public static final String CONTACT_CHAT_STATE = "state";
    public static final String CONTACT_CHAT_WAVE_ID = "wave_id";
    public static final String CONTACT_CHAT_OWNER = "owner";

    private static final String TABLE_NAME_CONTACT_CHAT = "contact_chat";

    private final String TAG = "ContactDB";

    private final String TABLE_CONTACT_CHAT_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_CONTACT_CHAT;

    private WaveChatMemberDB mWaveChatMemberDB;

    public ContactChatDB(WaveDatabaseHelper waveDatabaseHelper, Logger2 logger, WaveChatMemberDB waveChatMemberDB) {
        super(waveDatabaseHelper, logger);
        mWaveChatMemberDB = waveChatMemberDB;
    }

    /**
     * Creates the table only when sqlite_master lists none of that name, so existing rows survive.
     */
    public static void regenerateTable(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM " + "sqlite_master" + " WHERE type = 'table' AND name = '" + TABLE_NAME_CONTACT_CHAT + "' ", null);
        if (cursor.getCount() == 0) {
            db.execSQL(getCreateTableSentence());
        }
        cursor.close();
    }

    public void deleteAll() {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME_CONTACT_CHAT);
    }

    /**
     * Removes only the chat row; the members stored in WaveChatMemberDB stay.
     */
    public void deleteContactChat(long contactChatId) {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME_CONTACT_CHAT + " " +
                "WHERE " + ContactChatDB.CONTACT_CHAT_CONTACT_CHAT_ID + " = " + contactChatId);
    }

    /**
     * Looks up by contact_chat_id, not the autoincrement id, and fills in the members using the
     * same value.
     */
    @Nullable
    public ContactChat get(long contactChatId) {
        String query = "SELECT * FROM " + TABLE_NAME_CONTACT_CHAT
                + " WHERE " + CONTACT_CHAT_CONTACT_CHAT_ID + " = " + contactChatId;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ContactChatDBMapper contactChatDBMapper = new ContactChatDBMapper();
        ContactChat contactChat = contactChatDBMapper.mapContactChat(cursor);

        if (contactChat != null) {
            contactChat.setWaveChatMembers(mWaveChatMemberDB.getByChatId(contactChatId));
        }

        return contactChat;
    }

    /**
     * Returns every stored chat, and each one gets its members from a separate WaveChatMemberDB
     * query keyed by its safeId().
     */
    public List<ContactChat> getAll() {
        String query = "SELECT * FROM " + TABLE_NAME_CONTACT_CHAT;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ContactChatDBMapper contactChatDBMapper = new ContactChatDBMapper();
        List<ContactChat> contactChatList = contactChatDBMapper.mapContactChatList(cursor);

        // A null or empty list is returned as the mapper gave it.
        if (contactChatList != null && contactChatList.size() > 0) {
            for (int i = 0; i < contactChatList.size(); i++) {
                contactChatList.get(i).setWaveChatMembers(mWaveChatMemberDB.getByChatId(contactChatList.get(i).safeId()));
            }
        }

        return contactChatList;
    }

    /**
     * Returns the new row id, or -1 after logging when the insert fails.
     */
    public long save(ContactChat contactChat) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(CONTACT_CHAT_CONTACT_CHAT_ID, contactChat.getId());
        value.put(CONTACT_CHAT_STATE_DESCRIPTION, contactChat.getStateDescription());
        value.put(CONTACT_CHAT_UPDATED_AT, contactChat.getUpdatedAt());
        value.put(CONTACT_CHAT_IMPORTED_CREATED_AT, contactChat.getImportedCreatedAt());
        value.put(CONTACT_CHAT_IMPORTED_UPDATED_AT, contactChat.getImportedUpdatedAt());
        value.put(CONTACT_CHAT_TITLE, contactChat.getTitle());
        value.put(CONTACT_CHAT_STATE, contactChat.getState());
        value.put(CONTACT_CHAT_WAVE_ID, contactChat.getWaveId());
        value.put(CONTACT_CHAT_OWNER, contactChat.getOwner());

        // The existing members for this chat id are deleted and each member in the list is saved
        // again before the chat insert runs, so if that insert fails the member changes stay.
        // getWaveChatMembers() must not be null, since its size is read.
        mWaveChatMemberDB.deleteWaveChatMember(contactChat.getId());
        for (int i = 0; i < contactChat.getWaveChatMembers().size(); i++) {
            mWaveChatMemberDB.save(contactChat.getWaveChatMembers().get(i));
        }
        try {
            // Because of UNIQUE ... ON CONFLICT REPLACE, saving a chat whose id is already stored
            // deletes the old row and inserts a new one with a new autoincrement id, rather than
            // throwing.
            long response = db.insertOrThrow(TABLE_NAME_CONTACT_CHAT, null, value);
            if (response == -1L) {
                mTracker.error(TAG, "Not inserting contact chat: " + contactChat.toString(), new Exception());
            }

            return response;
        } catch (SQLException e) {
            mTracker.error(TAG, "Not inserting contact chat: " + contactChat.toString(), e);
        }

        return -1L;
    }

    public static String getCreateTableSentence() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME_CONTACT_CHAT + " (");
        sb.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(CONTACT_CHAT_CONTACT_CHAT_ID + " INTEGER, ");
        sb.append(CONTACT_CHAT_STATE_DESCRIPTION + " TEXT, ");
        sb.append(CONTACT_CHAT_UPDATED_AT + " TEXT, ");
        sb.append(CONTACT_CHAT_IMPORTED_CREATED_AT + " TEXT, ");
        sb.append(CONTACT_CHAT_IMPORTED_UPDATED_AT + " TEXT, ");
        sb.append(CONTACT_CHAT_TITLE + " TEXT, ");
        sb.append(CONTACT_CHAT_STATE + " INTEGER, ");
        sb.append(CONTACT_CHAT_WAVE_ID + " INTEGER, ");
        sb.append(CONTACT_CHAT_OWNER + " INTEGER, ");
        // Conflicts on contact_chat_id resolve by replacement, so the table holds at most one row
        // per non-null chat id.
        sb.append("UNIQUE (" + CONTACT_CHAT_CONTACT_CHAT_ID + ") ON CONFLICT REPLACE");
        sb.append(");");
        return sb.toString();
    }
}
