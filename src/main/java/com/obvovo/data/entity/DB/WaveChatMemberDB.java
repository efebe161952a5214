/*
 * Stores which msisdn belongs to which chat in the wave_chat_member table, one row per chat and
 * msisdn pair, while the member's user details live in the user table handled by the shared
 * UserDB. save writes the user through UserDB and then inserts the membership row. getByChatId
 * maps the membership rows and swaps each member's user for the full stored user looked up by
 * msisdn. The static regenerateTable and getCreateTableSentence create the table when
 * sqlite_master shows it is missing.
 */
package com.obvovo.data.entity.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obvovo.data.entity.DB.mapper.WaveChatMemberDBMapper;
import com.obvovo.data.entity.WaveChatMember;

import app.core.WaveDatabaseHelper;

import java.util.List;

import app.logging.Logger2;

public class WaveChatMemberDB extends BaseEntityDB {
    private final String TAG = "WaveChatMemberDB";

    private final String TABLE_WAVE_CHAT_MEMBER_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_WAVE_CHAT_MEMBER;

    public static final String TABLE_NAME_WAVE_CHAT_MEMBER = "wave_chat_member";

    public static final String WAVE_CHAT_MEMBER_USER_MSISDN = "msisdn";

    public static final String WAVE_CHAT_MEMBER_USER_UPDATE_AT = "update_at";

    public static final String WAVE_CHAT_MEMBER_USER_IMPORTED_CREATED_AT = "imported_created_at";

    public static final String WAVE_CHAT_MEMBER_USER_IMPORTED_UPDATED_AT = "imported_updated_at";

    public static final String WAVE_CHAT_MEMBER_USER_CHAT = "chat";

    public static final String WAVE_CHAT_MEMBER_USER_MESSAGES_PENDING = "messages_pending";

    /**
     * Supplied by the caller and used both to store each member's user on save and to reload it on
     * read.
     */
    private UserDB mUserDB;

    public WaveChatMemberDB(WaveDatabaseHelper databaseHelper, Logger2 tracker, UserDB userDB) {
        super(databaseHelper, tracker);
        this.mUserDB = userDB;
    }

    /**
     * Creates the table only when sqlite_master lists none by that name, leaving an existing table
     * untouched.
     */
    public static void regenerateTable(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = '" + TABLE_NAME_WAVE_CHAT_MEMBER + "' ", null);
        if (cursor.getCount() == 0) {
            sqLiteDatabase.execSQL(getCreateTableSentence());
        }
        cursor.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_WAVE_CHAT_MEMBER);
    }

    /**
     * Removes every member row of one chat; the users those rows pointed to stay in the user
     * table.
     */
    public void deleteWaveChatMember(long chatId) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_WAVE_CHAT_MEMBER + " WHERE " + WAVE_CHAT_MEMBER_USER_CHAT + " = " + chatId);
    }

    /**
     * Reads the member rows of chatId and replaces each member's user with mUserDB.getByMsisdn for
     * its msisdn, so a msisdn with no user row gets that call's no-match result.
     */
    public List<WaveChatMember> getByChatId(long chatId) {
        SQLiteDatabase db = getWritableDatabase();
        String sqlMember = "SELECT * FROM " + TABLE_NAME_WAVE_CHAT_MEMBER
                + " WHERE " + WAVE_CHAT_MEMBER_USER_CHAT + " = " + chatId;
        Cursor cursorMember = db.rawQuery(sqlMember, null);

        List<WaveChatMember> waveChatMemberList = new WaveChatMemberDBMapper().mapWaveChatMemberList(cursorMember);
        if(waveChatMemberList != null && waveChatMemberList.size()>0){
            for(int i=0;i<waveChatMemberList.size();i++) {
                waveChatMemberList.get(i).setUser(mUserDB.getByMsisdn(waveChatMemberList.get(i).getUser().getMsisdn()));
            }
        }
        return waveChatMemberList;
    }

    /**
     * The UNIQUE pair of chat and msisdn with ON CONFLICT REPLACE means saving the same member of
     * the same chat again replaces its row instead of adding a second one.
     */
    public static String getCreateTableSentence() {
        return "CREATE TABLE " + TABLE_NAME_WAVE_CHAT_MEMBER
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WAVE_CHAT_MEMBER_USER_MSISDN + " TEXT, "
                + WAVE_CHAT_MEMBER_USER_UPDATE_AT + " INTEGER, "
                + WAVE_CHAT_MEMBER_USER_IMPORTED_CREATED_AT + " TEXT, "
                + WAVE_CHAT_MEMBER_USER_IMPORTED_UPDATED_AT + " TEXT, "
                + WAVE_CHAT_MEMBER_USER_MESSAGES_PENDING + " INTEGER, "
                + WAVE_CHAT_MEMBER_USER_CHAT + " INTEGER, "
                + "UNIQUE (" + WAVE_CHAT_MEMBER_USER_CHAT + ", " + WAVE_CHAT_MEMBER_USER_MSISDN + ")"
                + " ON CONFLICT REPLACE);";
    }

    /**
     * Returns the new row id, or -1 after logging a failed insert.
     */
    public long save(WaveChatMember waveChatMember){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues valuesMigration = new ContentValues();

        valuesMigration.put(WAVE_CHAT_MEMBER_USER_MSISDN, waveChatMember.getUser().getMsisdn());
        valuesMigration.put(WAVE_CHAT_MEMBER_USER_UPDATE_AT, waveChatMember.getUpdatedAt());
        valuesMigration.put(WAVE_CHAT_MEMBER_USER_IMPORTED_CREATED_AT, waveChatMember.getImportedCreatedAt());
        valuesMigration.put(WAVE_CHAT_MEMBER_USER_IMPORTED_UPDATED_AT, waveChatMember.getImportedUpdatedAt());
        valuesMigration.put(WAVE_CHAT_MEMBER_USER_MESSAGES_PENDING, waveChatMember.getMessagesPending());
        valuesMigration.put(WAVE_CHAT_MEMBER_USER_CHAT, waveChatMember.getChat());
        // The user is saved before the membership insert and on its own, so it stays stored even
        // when that insert then fails.
        mUserDB.save(waveChatMember.getUser());

        try {
            long rowUpdated = db.insertOrThrow(
                    TABLE_NAME_WAVE_CHAT_MEMBER,
                    null,
                    valuesMigration);
            if(rowUpdated == -1) {
                mTracker.error(TAG, "Not inserting wave chat member: "+waveChatMember.toString(), new Exception());
            }
            return rowUpdated;
        }catch (SQLException e){
            mTracker.error(TAG, "Not inserting wave chat member: "+waveChatMember.toString(), e);
            return -1;
        }
    }
}
