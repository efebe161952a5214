/*
 * Keeps one row per msisdn in the SQLite user table and turns rows back into User objects through
 * UserDBMapper. Writes go through save, which reads the stored row first, merges stored and
 * incoming fields, and then calls update or insert. updatePosition and markWaveUser change a few
 * columns of an existing row in place. Queries build SQL text with each string argument escaped by
 * DatabaseUtils.sqlEscapeString. Every instance method opens the database through the
 * getWritableDatabase and mTracker members that come from BaseEntityDB, while the static
 * regenerateTable and getCreateTableSentence work on a database handed in by the caller.
 */
package com.obvovo.data.entity.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obvovo.data.entity.DB.mapper.UserDBMapper;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;

import app.core.WaveDatabaseHelper;

import java.util.List;

import app.logging.Logger2;

public class UserDB extends BaseEntityDB {

    private final String TAG = "UserDB";

    private final String TABLE_USER_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_USER;

    public static final String TABLE_NAME_USER = "user"; //table name

    public static final String USER_MSISDN = "msisdn";

    public static final String USER_USER_ID = "user_id";

    public static final String USER_RAW_PHONE_NUMBER = "raw_phone_number";

    public static final String USER_NICKNAME = "nickname";

    public static final String USER_PHOTO = "photo";

    /**
     * Stored as TEXT, so save and updatePosition order these timestamps by comparing strings, not
     * time values.
     */
    public static final String USER_LAST_LOCATION_UPDATE_AT = "last_location_update_at";

    public static final String USER_EMAIL = "email";

    public static final String USER_LOOKUP = "lookup";

    public static final String USER_LAST_LOCATION_LATITUDE = "last_location_latitude";

    public static final String USER_LAST_LOCATION_LONGITUDE = "last_location_longitude";

    public static final String USER_LAST_LOCATION_RADIUS = "last_location_radius";

    /**
     * Booleans go in through ContentValues and are stored as 1 or 0, which is what the "= 1" and
     * "= 0" filters below test.
     */
    public static final String USER_IS_WAVE_USER = "is_wave_user";

    /**
     * The list queries and isMyWaveUser require this to be 1, and save carries the stored value
     * forward for an existing row.
     */
    public static final String USER_IS_MY_USER = "is_my_user";

    public UserDB(WaveDatabaseHelper databaseHelper, Logger2 tracker) {
        super(databaseHelper, tracker);
    }

    /**
     * Only reached from save when no row with this msisdn exists. Returns the new row id, or -1
     * after logging when SQLite rejects the row.
     */
    private long insert(User user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues valuesMigration = new ContentValues();

        valuesMigration.put(USER_MSISDN, user.getMsisdn());
        valuesMigration.put(USER_USER_ID, user.getId());
        valuesMigration.put(USER_RAW_PHONE_NUMBER, user.getRawPhoneNumber());
        valuesMigration.put(USER_NICKNAME, user.getNickname());
        valuesMigration.put(USER_PHOTO, user.getPhoto());
        valuesMigration.put(USER_LAST_LOCATION_UPDATE_AT, user.getLastLocationUpdateAt());
        valuesMigration.put(USER_EMAIL, user.getEmail());
        valuesMigration.put(USER_LOOKUP, user.getLookup());
        valuesMigration.put(USER_IS_WAVE_USER, user.isWaveUser());
        valuesMigration.put(USER_IS_MY_USER, user.isMyUser());

        // With no last location the three location columns are left out, so they stay NULL in the
        // new row.
        if (user.getLastLocation() != null) {
            valuesMigration.put(USER_LAST_LOCATION_LATITUDE, user.getLastLocation().getLatitude());
            valuesMigration.put(USER_LAST_LOCATION_LONGITUDE, user.getLastLocation().getLongitude());
            valuesMigration.put(USER_LAST_LOCATION_RADIUS, user.getLastLocation().getRadius());
        }

        try {
            long rowUpdated = db.insertOrThrow(
                    TABLE_NAME_USER,
                    null,
                    valuesMigration);
            if(rowUpdated == -1) {
                mTracker.error(TAG, "Not inserting user: "+user.toString(), new Exception());
            }
            return rowUpdated;
        } catch (SQLException e) {
            mTracker.error(TAG, "Not inserting user: "+user.toString(), e);
            return -1;
        }
    }

    /**
     * Creates the table only when sqlite_master lists no table of that name, so an existing table
     * keeps its columns and data even if getCreateTableSentence changes.
     */
    public static void regenerateTable(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = '" + TABLE_NAME_USER + "' ", null);
        if (cursor.getCount() == 0) {
            sqLiteDatabase.execSQL(getCreateTableSentence());
        }
        cursor.close();
    }

    /**
     * Empties the table but keeps the schema and the AUTOINCREMENT counter for id.
     */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_USER);
    }

    /**
     * Maps the first row with an equal msisdn through UserDBMapper; save takes a null result as
     * "no stored row" and inserts.
     */
    public User getByMsisdn(String msisdn) {
        SQLiteDatabase db = getWritableDatabase();

        // sqlEscapeString wraps the value in single quotes and doubles any quote inside, so abc'd
        // becomes 'abc''d'. A null msisdn becomes the text null through String.valueOf.
        String sql = "SELECT * FROM " + TABLE_NAME_USER + " WHERE " + USER_MSISDN + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(msisdn)) + " LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        return new UserDBMapper(mTracker).mapUser(cursor);
    }

    /**
     * Rows with is_my_user set, leaving out the row for myMsisdn, sorted by nickname in SQLite's
     * default text order.
     */
    public List<User> getMyUsersOrderByNickname(String myMsisdn) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME_USER + " WHERE " + USER_IS_MY_USER + " = 1"
                + " AND " + USER_MSISDN + " != " + DatabaseUtils.sqlEscapeString(String.valueOf(myMsisdn))
                + " ORDER BY " + USER_NICKNAME;
        Cursor cursor = db.rawQuery(sql, null);
        return new UserDBMapper(mTracker).mapUserList(cursor);
    }

    /**
     * Rows with is_my_user 1 but is_wave_user 0, again leaving out myMsisdn.
     */
    public List<User> getUnSyncUsers(String myMsisdn) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME_USER + " WHERE NOT " + USER_MSISDN + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(myMsisdn))
                + " AND " + USER_IS_MY_USER + " = 1 AND " + USER_IS_WAVE_USER + " = 0";
        Cursor cursor = db.rawQuery(sql, null);
        return new UserDBMapper(mTracker).mapUserList(cursor);
    }

    public List<User> getUserWaveType(boolean isWaveUser) {
        SQLiteDatabase db = getWritableDatabase();
        // The spaces around 1 or 0 are part of the SQL. Without the trailing one the text would
        // run together as "= 1ORDER BY".
        String sql = "SELECT * FROM " + TABLE_NAME_USER
                + " WHERE " + USER_IS_MY_USER + " = 1 AND " + USER_IS_WAVE_USER + " =" + (isWaveUser ? " 1 " : " 0 ")
                + "ORDER BY " + USER_NICKNAME;
        Cursor cursor = db.rawQuery(sql, null);
        return new UserDBMapper(mTracker).mapUserList(cursor);
    }

    /**
     * Fetches every row whose msisdn is in the list. A msisdn listed twice still returns its row
     * once.
     */
    public List<User> getUsersInMsisdnList(List<String> userMsisdnList) {

        SQLiteDatabase db = getWritableDatabase();
        String msisdnParams = "";
        // Builds escaped values joined by commas, then drops the last comma. For [a, b] the loop
        // gives 'a','b', and the substring trims that to 'a','b'. An empty list leaves the
        // parentheses empty.
        for (int i = 0; i < userMsisdnList.size(); i++) {
            msisdnParams += DatabaseUtils.sqlEscapeString(String.valueOf(userMsisdnList.get(i))) + ",";
        }
        if(msisdnParams.length() > 0) {
            msisdnParams = msisdnParams.substring(0, msisdnParams.length() - 1);
        }
        String sql = String.format("SELECT * FROM " + TABLE_NAME_USER + " WHERE " + USER_MSISDN + " IN (%s)"
                , msisdnParams);

        Cursor cursor = db.rawQuery(sql, null);
        return new UserDBMapper(mTracker).mapUserList(cursor);
    }

    /**
     * Wave users whose msisdn appears neither in wave_member nor in wave_chat_member, so both
     * tables must exist. The wave_member column is written as the literal msisdn, and the
     * WaveChatMemberDB constant holds the same name.
     */
    public List<User> getWaveUsersWithoutActivity() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME_USER + " WHERE " + USER_IS_WAVE_USER + " = 1"
                + " AND NOT EXISTS (SELECT msisdn"
                + " FROM wave_member WHERE " + TABLE_NAME_USER + "." + USER_MSISDN + " = wave_member.msisdn)"
                + " AND NOT EXISTS (SELECT " + WaveChatMemberDB.WAVE_CHAT_MEMBER_USER_MSISDN
                + " FROM wave_chat_member WHERE " + TABLE_NAME_USER + "." + USER_MSISDN + " = wave_chat_member." + WaveChatMemberDB.WAVE_CHAT_MEMBER_USER_MSISDN + ")";

        Cursor cursor = db.rawQuery(sql, null);
        return new UserDBMapper(mTracker).mapUserList(cursor);
    }

    /**
     * True when a row for msisdn has is_my_user = 1; is_wave_user is not checked. Only the row
     * count is read, so the cursor is closed before returning.
     */
    public boolean isMyWaveUser(String msisdn) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT * FROM " + UserDB.TABLE_NAME_USER + " WHERE " + UserDB.USER_MSISDN + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(msisdn)) + " AND "
                + UserDB.USER_IS_MY_USER + " = 1";

        Cursor cursor = db.rawQuery(sql, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows > 0;
    }

    /**
     * The table keeps its own autoincrement id. msisdn is UNIQUE with ON CONFLICT REPLACE, so
     * inserting an existing msisdn deletes the old row and writes a new one with a new id.
     */
    public static String getCreateTableSentence() {
        return "CREATE TABLE " + TABLE_NAME_USER
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + USER_MSISDN + " TEXT, "
                + USER_USER_ID + " INTEGER, "
                + USER_RAW_PHONE_NUMBER + " TEXT, "
                + USER_NICKNAME + " TEXT, "
                + USER_PHOTO + " TEXT, "
                + USER_LAST_LOCATION_UPDATE_AT + " TEXT, "
                + USER_EMAIL + " TEXT, "
                + USER_LOOKUP + " TEXT, "
                + USER_LAST_LOCATION_LATITUDE + " REAL, "
                + USER_LAST_LOCATION_LONGITUDE + " REAL, "
                + USER_LAST_LOCATION_RADIUS + " REAL, "
                + USER_IS_WAVE_USER + " INTEGER, "
                + USER_IS_MY_USER + " INTEGER, "
                + "UNIQUE (" + USER_MSISDN + ")"
                + " ON CONFLICT REPLACE);";
    }

    /**
     * Returns the row count from update when a row for the msisdn exists, or else the new row id
     * from insert; -1 means the write failed and was logged.
     */
    public long save(User user) {
        User userSaved = getByMsisdn(user.getMsisdn());
        // The incoming location is kept only when it has both a fix and a timestamp, and the stored
        // row has no timestamp or the incoming timestamp compares strictly later.
        if (userSaved != null) {
            // merge the stored user's data into the incoming one before updating
            if (user.getLastLocationUpdateAt() != null && user.getLastLocation() != null
                    && (userSaved.getLastLocationUpdateAt() == null || user.getLastLocationUpdateAt().compareTo(userSaved.getLastLocationUpdateAt()) > 0)) {

                userSaved.setLastLocationUpdateAt(user.getLastLocationUpdateAt());
                userSaved.setLastLocation(user.getLastLocation());
            } else {
                // Here the stored pair replaces the incoming one, even when both stored values are
                // null. Example: incoming "10" and stored "9" give "10".compareTo("9") < 0, so the
                // stored pair wins.
                user.setLastLocation(userSaved.getLastLocation());
                user.setLastLocationUpdateAt(userSaved.getLastLocationUpdateAt());
            }

            // For an existing row both flags always come from storage, so save never changes them;
            // markWaveUser is the path that sets them.
            user.setIsWaveUser(userSaved.isWaveUser());
            user.setMyUser(userSaved.isMyUser());

            // An empty incoming photo never clears a stored one.
            if (TextUtils.isEmpty(user.getPhoto()) && !TextUtils.isEmpty(userSaved.getPhoto())) {
                user.setPhoto(userSaved.getPhoto());
            }

            // If the stored nickname is empty, the incoming one is used, or the msisdn when that
            // is empty too. A stored "Ana" beats incoming "Ana B", but a stored "+123" lets "Ana
            // B" through.
            if (TextUtils.isEmpty(userSaved.getNickname())) {
                if (TextUtils.isEmpty(user.getNickname()) && !TextUtils.isEmpty(user.getMsisdn())) {
                    user.setNickname(user.getMsisdn());
                }
            } else if (!userSaved.getNickname().startsWith("+")) {
                user.setNickname(userSaved.getNickname());
            }
            // update matches on msisdn, and the merged user carries the same msisdn it was looked
            // up by.
            return update(user);
        }
        return insert(user);
    }

    /**
     * Overwrites the listed columns of rows matching the msisdn and returns how many rows changed,
     * or -1 after logging an SQLException. With no location on the user the location columns are
     * skipped, so the stored ones stay.
     */
    public long update(User user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues valuesMigration = new ContentValues();

        valuesMigration.put(USER_MSISDN, user.getMsisdn());
        valuesMigration.put(USER_USER_ID, user.getId());
        valuesMigration.put(USER_RAW_PHONE_NUMBER, user.getRawPhoneNumber());
        valuesMigration.put(USER_NICKNAME, user.getNickname());
        valuesMigration.put(USER_PHOTO, user.getPhoto());
        valuesMigration.put(USER_LAST_LOCATION_UPDATE_AT, user.getLastLocationUpdateAt());
        valuesMigration.put(USER_EMAIL, user.getEmail());
        valuesMigration.put(USER_LOOKUP, user.getLookup());
        valuesMigration.put(USER_IS_WAVE_USER, user.isWaveUser());
        valuesMigration.put(USER_IS_MY_USER, user.isMyUser());

        if (user.getLastLocation() != null) {
            valuesMigration.put(USER_LAST_LOCATION_LATITUDE, user.getLastLocation().getLatitude());
            valuesMigration.put(USER_LAST_LOCATION_LONGITUDE, user.getLastLocation().getLongitude());
            valuesMigration.put(USER_LAST_LOCATION_RADIUS, user.getLastLocation().getRadius());
        }

        // The msisdn is a bound argument, so it needs no manual escaping. SQLite LIKE compares
        // ASCII letters case-insensitively and reads % and _ as wildcards.
        String where = USER_MSISDN + " LIKE ?";
        String whereArgs[] = { user.getMsisdn() };
        try {
            long rowUpdated = db.update(TABLE_NAME_USER, valuesMigration, where, whereArgs);
            if (rowUpdated == -1) {
                mTracker.error(TAG, "Not updating user: "+user.toString(), new Exception());
            }
            return rowUpdated;
        } catch (SQLException e) {
            mTracker.error(TAG, "Updating user: "+user.toString(), e);
            return -1;
        }
    }

    /**
     * Writes the position only when a row for msisdn exists and its stored timestamp is NULL or
     * sorts before date as text, so an older fix never overwrites a newer one. Example: stored "b"
     * with date "a" gives "b" < "a" false, and no row changes. Zero rows is not -1, so nothing is
     * logged, and no row is ever inserted.
     */
    public void updatePosition(String msisdn, String date, GeoPoint location) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues userValues = new ContentValues();

        userValues.put(USER_LAST_LOCATION_LATITUDE, location.getLatitude());
        userValues.put(USER_LAST_LOCATION_LONGITUDE, location.getLongitude());
        userValues.put(USER_LAST_LOCATION_RADIUS, location.getRadius());
        userValues.put(USER_LAST_LOCATION_UPDATE_AT, date);

        String where = USER_MSISDN +" = ? AND (" + USER_LAST_LOCATION_UPDATE_AT
                +" IS NULL OR "+USER_LAST_LOCATION_UPDATE_AT+" < ?)";
        String[] whereArgs = { msisdn, date };

        try {
            long rowUpdated = db.update(TABLE_NAME_USER, userValues, where, whereArgs);
            if (rowUpdated == -1) {
                mTracker.error(TAG, "Not updating user location " + msisdn, new Exception());
            }
        } catch (SQLException e) {
            mTracker.error(TAG, "Not updating user location " + msisdn, e);
        }
    }

    /**
     * Sets is_wave_user and is_my_user to 1 on rows matching msisdn. When no row exists nothing is
     * inserted.
     */
    public void markWaveUser(String msisdn) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues userValues = new ContentValues();
        userValues.put(USER_IS_WAVE_USER, true);
        userValues.put(USER_IS_MY_USER, true);
        String where = USER_MSISDN + " LIKE ?";
        String[] whereArgs = {msisdn};

        try {
            long rowUpdated = db.update(TABLE_NAME_USER, userValues, where, whereArgs);
            if (rowUpdated == -1) {
                mTracker.error(TAG, "Not updating user " + msisdn, new Exception());
            }
        }catch (SQLException e){
            mTracker.error(TAG, "Not updating user " + msisdn, e);
        }
    }
}
