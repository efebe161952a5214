/*
 * Stores waves in the wave table, one row per id_wave, and attaches their member lists from
 * WaveMemberDB on every read. save replaces a wave's members and then inserts the wave row, while
 * each read loads members right after mapping the rows. Both steps run under the static mLocker,
 * shared by all WaveDB instances, so through this class a read never loads members while another
 * thread is between removing and re-saving them. The static regenerateTable and
 * getCreateTableSentence create the table when it is missing.
 */
package com.obvovo.data.entity.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.data.entity.DB.mapper.WaveDBMapper;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;

import app.core.WaveDatabaseHelper;

import java.util.List;

import app.logging.Logger2;

public class WaveDB extends BaseEntityDB {
    private final String TAG = "WaveDB";

    private final String TABLE_WAVE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_WAVE;

    public static final String TABLE_NAME_WAVE = "wave";

    public static final String WAVE_ID_WAVE = "id_wave"; //wave id; the "id" column is the table's own key

    public static final String WAVE_TITLE = "title";

    public static final String WAVE_DURATION = "duration";

    public static final String WAVE_CHAT_ID = "chat_id";

    public static final String WAVE_STATE = "state";

    public static final String WAVE_UPDATE_AT = "update_at";

    public static final String WAVE_START_AT = "start_at";

    public static final String WAVE_REQUESTED_DURATION = "requested_dration";

    public static final String WAVE_REQUESTED_DURATION_AT = "requested_duration_at";

    public static final String WAVE_OWNER = "owner";

    public static final String WAVE_MEETING_POINT_LATITUDE = "meeting_point_latitude";

    public static final String WAVE_MEETING_POINT_LONGITUDE = "meeting_point_longitude";

    public static final String WAVE_MEETING_POINT_PLACE_ID = "meeting_point_place_id";

    /**
     * Holds the member rows of each wave; save and every read path go through it.
     */
    private WaveMemberDB mWaveMemberDB;

    /**
     * Static, so the lock is shared across instances. It guards only the calls into mWaveMemberDB,
     * not the wave row queries.
     */
    private static final Object mLocker = new Object();

    public WaveDB(WaveDatabaseHelper databaseHelper, Logger2 tracker, WaveMemberDB waveMemberDB) {
        super(databaseHelper, tracker);
        this.mWaveMemberDB = waveMemberDB;
    }

    public static void regenerateTable(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = '" + TABLE_NAME_WAVE + "' ", null);
        if (cursor.getCount() == 0) {
            sqLiteDatabase.execSQL(getCreateTableSentence());
        }
        cursor.close();
    }

    /**
     * Saves members one at a time; a null or empty list writes nothing.
     */
    private void saveWaveMembers(List<WaveMember> waveMembers) {
        if (waveMembers != null && waveMembers.size() > 0) {
            for (int i = 0; i < waveMembers.size(); i++) {
                mWaveMemberDB.save(waveMembers.get(i));
            }
        }
    }

    /**
     * Deletes wave rows only; members stored through WaveMemberDB stay.
     */
    public void deleteAllWaves() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_WAVE);
    }

    /**
     * The text form of a long holds no % or _, so this LIKE matches only an equal id_wave. The
     * wave's members are not removed here.
     */
    public void deleteWaveInDB(long waveId) {
        String selection = "id_wave LIKE ?";
        String[] selectionArgs = {String.valueOf(waveId)};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(WaveDB.TABLE_NAME_WAVE, selection, selectionArgs);
    }

    /**
     * Returns the wave whose id_wave equals the argument with its members. When the mapper gives
     * null, no members are loaded and null is returned.
     */
    @Nullable
    public Wave get(long id_wave) {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT * FROM " + TABLE_NAME_WAVE + " WHERE " + WAVE_ID_WAVE + " = " + id_wave;
        Cursor cursor = db.rawQuery(sql, null);
        Wave wave = new WaveDBMapper(mTracker).mapWave(cursor);
        if (wave != null) {
            synchronized (mLocker) {
                wave.setWaveMembers(mWaveMemberDB.getWaveMembersOfWave(wave.getId()));
            }
        }
        return wave;
    }

    /**
     * Waves with state 1, each with its members; save writes getState().getValue() into this
     * column.
     */
    public List<Wave> getActiveWaves() {
        SQLiteDatabase db = getWritableDatabase();

        String sql = "SELECT * FROM " + TABLE_NAME_WAVE
                + " WHERE " + WAVE_STATE + " = 1";
        Cursor cursor = db.rawQuery(sql, null);
        List<Wave> waves = new WaveDBMapper(mTracker).mapWaveList(cursor);
        if(waves != null && waves.size()>0){
            for(int i=0;i<waves.size();i++){
                synchronized (mLocker) {
                    waves.get(i).setWaveMembers(mWaveMemberDB.getWaveMembersOfWave(waves.get(i).getId()));
                }
            }
        }
        return waves;
    }

    /**
     * Every stored wave with its members, which costs one member query per wave.
     */
    public List<Wave> getAllWaves() {
        SQLiteDatabase db = getWritableDatabase();

        String sql = "SELECT * FROM " + TABLE_NAME_WAVE;
        Cursor cursor = db.rawQuery(sql, null);
        List<Wave> waves = new WaveDBMapper(mTracker).mapWaveList(cursor);
        if(waves != null && waves.size()>0){
            for(int i=0;i<waves.size();i++){
                synchronized (mLocker) {
                    waves.get(i).setWaveMembers(mWaveMemberDB.getWaveMembersOfWave(waves.get(i).getId()));
                }
            }
        }
        return waves;
    }

    /**
     * Active waves whose title is NULL or only spaces. trim("  ") is '' so that row is included,
     * while " x " is not.
     */
    public List<Wave> getNotGroupActiveWaves() {
        SQLiteDatabase db = getWritableDatabase();

        String sql = "SELECT * FROM " + TABLE_NAME_WAVE
                + " WHERE " + WAVE_STATE + " = 1"
                +" AND ("+WAVE_TITLE+" IS NULL OR trim("+WAVE_TITLE+") = '')";
        Cursor cursor = db.rawQuery(sql, null);
        List<Wave> waves = new WaveDBMapper(mTracker).mapWaveList(cursor);
        if(waves != null && waves.size()>0){
            for(int i=0;i<waves.size();i++){
                synchronized (mLocker) {
                    waves.get(i).setWaveMembers(mWaveMemberDB.getWaveMembersOfWave(waves.get(i).getId()));
                }
            }
        }
        return waves;
    }

    /**
     * Counts waves with the given chat id through a bound argument. COUNT(*) always yields exactly
     * one row, so moveToFirst succeeds and an unmatched chatId gives 0. The finally block closes
     * the cursor even if reading fails.
     */
    public long getNumWavesWithChatId(@NonNull String chatId) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME_WAVE + " WHERE " + WAVE_CHAT_ID + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(chatId)});
        long queryResult;
        try {
            cursor.moveToFirst();
            queryResult = cursor.getLong(0);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return queryResult;
    }

    /**
     * Takes the active wave with the largest requested duration plus its members, or passes on the
     * mapper's null result without loading members.
     */
    public Wave getTheLongestActiveWave() {
        SQLiteDatabase db = getWritableDatabase();

        String sql = "SELECT * FROM " + TABLE_NAME_WAVE
                + " WHERE " + WAVE_STATE + " = 1"
                + " ORDER BY " + WAVE_REQUESTED_DURATION + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql, null);
        Wave wave = new WaveDBMapper(mTracker).mapWave(cursor);
        if(wave != null){
            synchronized (mLocker) {
                wave.setWaveMembers(mWaveMemberDB.getWaveMembersOfWave(wave.getId()));
            }
        }
        return wave;
    }

    /**
     * UNIQUE id_wave with ON CONFLICT REPLACE turns an insert of an existing wave into a delete
     * followed by an insert, which is how save updates a wave.
     */
    public static String getCreateTableSentence() {
        return "CREATE TABLE " + TABLE_NAME_WAVE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WAVE_ID_WAVE + " INTEGER, "
                + WAVE_TITLE + " TEXT, "
                + WAVE_DURATION + " INTEGER, "
                + WAVE_CHAT_ID + " INTEGER, "
                + WAVE_STATE + " INTEGER, "
                + WAVE_UPDATE_AT + " TEXT, "
                + WAVE_START_AT + " TEXT, "
                + WAVE_REQUESTED_DURATION + " INTEGER, "
                + WAVE_REQUESTED_DURATION_AT + " TEXT, "
                + WAVE_MEETING_POINT_LATITUDE + " REAL, "
                + WAVE_MEETING_POINT_LONGITUDE + " REAL, "
                + WAVE_MEETING_POINT_PLACE_ID + " TEXT, "
                + WAVE_OWNER + " INTEGER, "
                + "UNIQUE (" + WAVE_ID_WAVE + ")"
                + " ON CONFLICT REPLACE);";
    }

    /**
     * Writes the wave as a full replacement. Because the conflicting row is deleted first, a wave
     * with no meeting point ends with NULL coordinates instead of keeping the old ones. Returns
     * the new row id, or -1 after logging.
     */
    public long save(Wave wave){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues valuesMigration = new ContentValues();
        valuesMigration.put(WAVE_ID_WAVE, wave.getId());
        valuesMigration.put(WAVE_TITLE, wave.getTitle());
        valuesMigration.put(WAVE_DURATION, wave.getDuration());
        valuesMigration.put(WAVE_CHAT_ID, wave.getChatId());
        // getState() must not be null here; its value is the number the "state = 1" queries
        // compare against.
        valuesMigration.put(WAVE_STATE, wave.getState().getValue());
        valuesMigration.put(WAVE_UPDATE_AT, wave.getUpdatedAt());
        valuesMigration.put(WAVE_START_AT, wave.getStartAt());
        valuesMigration.put(WAVE_REQUESTED_DURATION, wave.getRequestedDuration());
        valuesMigration.put(WAVE_REQUESTED_DURATION_AT, wave.getRequestedDurationAt());
        valuesMigration.put(WAVE_OWNER, wave.getOwner());
        valuesMigration.put(WAVE_MEETING_POINT_PLACE_ID, wave.getMeetingPointPlaceId());
        if (wave.getMeetingPoint() != null) {
            valuesMigration.put(WAVE_MEETING_POINT_LATITUDE, wave.getMeetingPoint().getLatitude());
            valuesMigration.put(WAVE_MEETING_POINT_LONGITUDE, wave.getMeetingPoint().getLongitude());
        }

        // Members are cleared and re-saved before the wave row is inserted, so they stay stored
        // even if that insert fails. A null or empty list leaves the wave with no members.
        synchronized (mLocker) {
            mWaveMemberDB.removeFromWave(wave.getId());
            saveWaveMembers(wave.getWaveMembers());
        }

        try {
            long rowUpdated = db.insertOrThrow(
                    TABLE_NAME_WAVE,
                    null,
                    valuesMigration);
            if(rowUpdated == -1) {
                mTracker.error(TAG, "Not inserting wave: "+wave.toString(), new Exception());
            }
            return rowUpdated;
        }catch (SQLException e){
            mTracker.error(TAG, "Not inserting wave: "+wave.toString(), e);
            return -1;
        }
    }
}
