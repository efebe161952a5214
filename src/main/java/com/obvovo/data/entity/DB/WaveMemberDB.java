/*
 * Stores wave members in a SQLite table, one row per pair of wave id and msisdn, and reads them
 * back through WaveMemberDBMapper. regenerateTable creates the table from getCreateTableSentence
 * only when it is missing. The table's unique constraint uses ON CONFLICT REPLACE, so saving the
 * same pair again overwrites the earlier row. save also passes the member's user to the UserDB
 * given at construction. getWaveMembersOfWave swaps each mapped placeholder user for the record
 * that UserDB returns for its msisdn.
 */
package com.obvovo.data.entity.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obvovo.data.entity.DB.mapper.WaveMemberDBMapper;
import com.obvovo.data.entity.WaveMember;

import app.core.WaveDatabaseHelper;

import java.util.List;

import app.logging.Logger2;

public class WaveMemberDB extends BaseEntityDB {

    private final String TAG = "WaveMemberDB";
    /**
     * Used by save and getWaveMembersOfWave, so it must be non-null before either is called.
     */
    private UserDB mUserDB;

    /**
     * WaveMemberDBMapper reads result columns by these same constants, so renaming one here keeps
     * reads and writes in step.
     */
    public static final String TABLE_NAME_WAVE_MEMBER = "wave_member";
    public static final String WAVE_MEMBER_ID_WAVE = "wave_id";
    public static final String WAVE_MEMBER_MSISDN = "msisdn";
    public static final String WAVE_MEMBER_HAS_ACCEPTED_DURATION = "has_accepted_duration";
    public static final String WAVE_MEMBER_STATE = "state";
    public static final String WAVE_MEMBER_UPDATE_AT = "update_at";

    private final String TABLE_WAVE_MEMBER_DROP="DROP TABLE IF EXISTS " + TABLE_NAME_WAVE_MEMBER;

    public static void regenerateTable(SQLiteDatabase db) {

        // Asks sqlite_master whether a table with this name exists, so an existing table and its
        // rows are left untouched.
        String table2 = "SELECT name FROM sqlite_master WHERE type = 'table' AND name = '"+TABLE_NAME_WAVE_MEMBER+"' ";

        Cursor c = db.rawQuery(table2, null);
        // Zero rows means the table is absent, and only then is it created.
        if (c.getCount() == 0){
            // Create the table
            db.execSQL(getCreateTableSentence());

        }

        // Runs on both branches, so the lookup cursor is released whether or not the table was
        // created.
        c.close();
    }

    public WaveMemberDB(WaveDatabaseHelper dbHelper, Logger2 tracker, UserDB userDB) {
        super(dbHelper, tracker);

        mUserDB = userDB;
    }

    /**
     * SQLite carries out ON CONFLICT REPLACE by deleting the conflicting row and inserting the new
     * one. A repeat save for wave 7 and one msisdn therefore leaves a single row with a new id.
     */
    public static String getCreateTableSentence() {
        return "CREATE TABLE " + TABLE_NAME_WAVE_MEMBER + " ("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WAVE_MEMBER_ID_WAVE + " INTEGER, "
                + WAVE_MEMBER_MSISDN + " TEXT, "
                + WAVE_MEMBER_HAS_ACCEPTED_DURATION + " NUMERIC, "
                + WAVE_MEMBER_STATE + " INTEGER, "
                + WAVE_MEMBER_UPDATE_AT + " TEXT, "
                + "UNIQUE " + "(" + WAVE_MEMBER_ID_WAVE + ", " + WAVE_MEMBER_MSISDN + ")" + " ON CONFLICT REPLACE" + ");";
    }

    /**
     * Empties the table but keeps its structure.
     */
    public void deleteAllWaveMembers() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_WAVE_MEMBER);
    }

    /**
     * The wave id is bound as text. A pattern made only of digits has no wildcards, so wave 42
     * matches only rows whose wave_id reads as 42.
     */
    public void deleteWaveMembersInDB(long idWave) {
        getWritableDatabase().delete(
                TABLE_NAME_WAVE_MEMBER, WAVE_MEMBER_ID_WAVE + " LIKE ?",
                new String[]{
                        String.valueOf(idWave)
                });
    }

    /**
     * Returns rows that match all three filters. Each member holds a User built from the msisdn
     * alone and is not enriched through UserDB.
     */
    public List<WaveMember> getWaveMembers(Long wave, String msisdn, int state) {

        SQLiteDatabase db = getWritableDatabase();

        // The wave and state are written into the SQL text, while msisdn is bound as a parameter.
        // A null wave gives "= null", which matches no row.
        String query = "SELECT * FROM " + TABLE_NAME_WAVE_MEMBER + " WHERE " +
                WAVE_MEMBER_ID_WAVE + " = " + wave + " AND " +
                WAVE_MEMBER_MSISDN + " = ? AND " +
                WAVE_MEMBER_STATE + " = " +  state
                ;

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(msisdn)});

        return new WaveMemberDBMapper(mTracker).mapWaveMemberList(cursor);
    }

    /**
     * Loads every member of one wave, then replaces each member's placeholder user with the record
     * UserDB.getByMsisdn returns. This costs one user lookup per member.
     */
    public List<WaveMember> getWaveMembersOfWave(Long id) {

        SQLiteDatabase db = getWritableDatabase();

        String query = "SELECT * FROM " + TABLE_NAME_WAVE_MEMBER + " WHERE " + WAVE_MEMBER_ID_WAVE + " = " + id;

        Cursor cursor = db.rawQuery(query, null);

        List<WaveMember> waveMembers = new WaveMemberDBMapper(mTracker).mapWaveMemberList(cursor);

        // The mapper returns an empty list when there are no rows, so the loop is then skipped.
        if (waveMembers != null && waveMembers.size() > 0) {
            for (int i = 0; i < waveMembers.size(); i++) {
                waveMembers.get(i).setUser(mUserDB.getByMsisdn(waveMembers.get(i).getUser().getMsisdn()));
            }
        }
        return waveMembers;
    }

    /**
     * Deletes the same rows as deleteWaveMembersInDB, but compares with = and writes the id into
     * the SQL text; a null id deletes nothing.
     */
    public void removeFromWave(Long waveId) {

        SQLiteDatabase db = getWritableDatabase();

        String query = "DELETE FROM " + TABLE_NAME_WAVE_MEMBER + " WHERE " + WAVE_MEMBER_ID_WAVE + " = " + waveId;

        db.execSQL(query);

    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long save(WaveMember waveMember) {

        SQLiteDatabase db = getWritableDatabase();

        // Save the wave member
        ContentValues values = new ContentValues();
        values.put(WaveMemberDB.WAVE_MEMBER_ID_WAVE , waveMember.getWave());
        values.put(WaveMemberDB.WAVE_MEMBER_MSISDN, waveMember.getUser().getMsisdn());
        // Android binds the boolean as 1 or 0, which matches the "== 1" test in
        // WaveMemberDBMapper.
        values.put(WaveMemberDB.WAVE_MEMBER_HAS_ACCEPTED_DURATION, waveMember.isHasAcceptedDuration());
        values.put(WaveMemberDB.WAVE_MEMBER_STATE, waveMember.getState());
        values.put(WaveMemberDB.WAVE_MEMBER_UPDATE_AT, waveMember.getUpdatedAt());

        // The user is written before the member insert, so it stays saved even if that insert
        // fails.
        mUserDB.save(waveMember.getUser());

        try {
            // A duplicate wave and msisdn pair does not throw here, because the table's REPLACE
            // rule overwrites the old row instead.
            long identifier = db.insertOrThrow(TABLE_NAME_WAVE_MEMBER, null, values);

            if (identifier == -1) {
                // A fresh Exception is passed only so the log entry carries a stack trace.
                mTracker.logError(TAG, "Not inserting wavemember: " + waveMember.toString(), new Exception());
            }

            return identifier;
        } catch (SQLException e) {
            mTracker.logError(TAG, "Not inserting wavemember: " + waveMember.toString(), e);
            return -1;
        }
    }

}
