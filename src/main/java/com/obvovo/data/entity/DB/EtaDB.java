/*
 * Keeps, per msisdn and wave id, a row with origin and destination coordinates, duration,
 * distance, geometry and timestamp. save chooses between update and insert by asking checkIfExist
 * whether a row with the same msisdn and wave id is present, so that pair acts as the key although
 * the table has no unique constraint on it. The two readers map results through the injected
 * EtaDBMapper. When their query fails with SQLiteException, they create the table if it is missing
 * and return null.
 */
package com.obvovo.data.entity.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obvovo.data.entity.DB.mapper.EtaDBMapper;
import com.obvovo.data.entity.ETA;

import app.core.WaveDatabaseHelper;

import app.logging.Logger2;

public class EtaDB extends BaseEntityDB {

    public static final String ETA_ORIGIN_LATITUDE = "origin_latitude";
    public static final String ETA_ORIGIN_LONGITUDE = "origin_longitude";
    public static final String ETA_DESTINATION_LATITUDE = "destination_latitude";
    public static final String ETA_DESTINATION_LONGITUDE = "destination_longitude";
    public static final String ETA_DURATION = "duration";
    public static final String ETA_DISTANCE = "distance";
    public static final String ETA_GEOMETRY = "geometry";
    public static final String ETA_WAVE_ID = "wave_id";
    public static final String ETA_MSISDN = "msisdn";
    public static final String ETA_TIMESTAMP = "timestamp";
    public static final String TABLE_NAME_ETA = "eta";

    private final String TAG = "EtaDB";

    private final String TABLE_NAME_ETA_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME_ETA;

    private EtaDBMapper mEtaDBMapper;

    public EtaDB(WaveDatabaseHelper waveDatabaseHelper, Logger2 logger, EtaDBMapper etaDBMapper) {
        super(waveDatabaseHelper, logger);
        mEtaDBMapper = etaDBMapper;
    }

    /**
     * Creates the eta table when sqlite_master lists none; the readers call it after a failed
     * query.
     */
    public static void regenerateTable(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM " + "sqlite_master" + " WHERE type = 'table' AND name = '" + TABLE_NAME_ETA + "' ", null);
        if (cursor.getCount() == 0) {
            db.execSQL(getCreateTableSentence());
        }
        cursor.close();
    }

    /**
     * Inserts a new row and returns its id, or -1 after logging; save ignores the value.
     */
    private long saveNew(ETA eta) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(ETA_ORIGIN_LATITUDE, eta.getOrigin().getLatitude());
        value.put(ETA_ORIGIN_LONGITUDE, eta.getOrigin().getLongitude());
        value.put(ETA_DESTINATION_LATITUDE, eta.getDestination().getLatitude());
        value.put(ETA_DESTINATION_LONGITUDE, eta.getDestination().getLongitude());
        value.put(ETA_DURATION, eta.getDuration());
        value.put(ETA_DISTANCE, eta.getDistance());
        value.put(ETA_GEOMETRY, eta.getGeometry());
        value.put(ETA_WAVE_ID, eta.getWaveId());
        value.put(ETA_MSISDN, eta.getMsisdn());
        value.put(ETA_TIMESTAMP, eta.getTimestamp());
        try {
            // insertOrThrow reports a failed insert by throwing SQLException, which is logged and
            // turned into -1.
            long response = db.insertOrThrow(TABLE_NAME_ETA, null, value);
            if (response == -1L) {
                mTracker.error(TAG, "Not inserting eta: " + eta.toString(), new Exception());
            }

            return response;
        } catch (SQLException e) {
            mTracker.error(TAG, "Not inserting eta: " + eta.toString(), e);
        }

        return -1L;
    }

    /**
     * Writes every column of the matching rows. The match is by msisdn and wave id together, a
     * null msisdn matching rows whose msisdn is null, as in checkIfExist.
     */
    private void update(ETA eta) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(ETA_ORIGIN_LATITUDE, eta.getOrigin().getLatitude());
        value.put(ETA_ORIGIN_LONGITUDE, eta.getOrigin().getLongitude());
        value.put(ETA_DESTINATION_LATITUDE, eta.getDestination().getLatitude());
        value.put(ETA_DESTINATION_LONGITUDE, eta.getDestination().getLongitude());
        value.put(ETA_DURATION, eta.getDuration());
        value.put(ETA_DISTANCE, eta.getDistance());
        value.put(ETA_GEOMETRY, eta.getGeometry());
        value.put(ETA_WAVE_ID, eta.getWaveId());
        value.put(ETA_MSISDN, eta.getMsisdn());
        value.put(ETA_TIMESTAMP, eta.getTimestamp());
        try {
            boolean byMsisdn = eta.getMsisdn() != null;
            // In SQLite, LIKE ignores ASCII case and treats % and _ as wildcards, so this match
            // can be wider than the = used by checkIfExist.
            String condition = (byMsisdn ? ETA_MSISDN + " LIKE ?" : ETA_MSISDN + " IS NULL")
                    + " AND " + ETA_WAVE_ID + " = " + eta.getWaveId();
            String[] conditionArgs = byMsisdn ? new String[]{eta.getMsisdn()} : null;
            long updateResponse = db.update(TABLE_NAME_ETA, value, condition, conditionArgs);
            if (updateResponse == -1L) {
                mTracker.error(TAG, "Not updating eta: " + eta.toString(), new Exception());
            }
        } catch (SQLException e) {
            mTracker.error(TAG, "Updating user: " + eta.toString(), e);
        }
    }

    /**
     * True when a row has both this msisdn and this wave id. A null msisdn matches rows whose
     * msisdn is null.
     */
    public boolean checkIfExist(ETA eta) {
        // getCount forces the query to run, and the cursor is closed before the result is
        // returned.
        SQLiteDatabase db = getReadableDatabase();
        boolean hasMsisdn = eta.getMsisdn() != null;
        String condition =  ETA_MSISDN + (hasMsisdn ? " = ?" : " IS NULL") + " AND " + ETA_WAVE_ID + " = " + eta.getWaveId();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_ETA + " WHERE " + condition,
                hasMsisdn ? new String[]{eta.getMsisdn()} : null);
        boolean exist = cursor.getCount() > 0;
        cursor.close();

        return exist;
    }

    /**
     * Matches rows whose msisdn equals the argument. A null argument becomes the text null through
     * String.valueOf, so it never matches a row whose msisdn is SQL NULL.
     */
    public ETA getByMsisdn(String msisdn) {
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME_ETA + " WHERE " + ETA_MSISDN + " = ?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(msisdn)});
            return mEtaDBMapper.mapEta(cursor);
        }catch (SQLiteException e){
            regenerateTable(db);
            return null;
        }
    }

    /**
     * Uses the same fallback as getByMsisdn. When several rows share the wave id, which one is
     * returned depends on the mapper and SQLite's row order.
     */
    public ETA getByWaveId(long waveId) {
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME_ETA + " WHERE " + ETA_WAVE_ID + " = " + waveId + "";
        try {
            Cursor cursor = db.rawQuery(query, null);
            return mEtaDBMapper.mapEta(cursor);
        }catch (SQLiteException e){
            regenerateTable(db);
            return null;
        }
    }

    /**
     * For example, a second save for msisdn M in wave 7 finds the first row and overwrites all its
     * columns instead of adding a row.
     */
    public void save(ETA eta) {
        if (checkIfExist(eta)) {
            update(eta);
        } else {
            saveNew(eta);
        }
    }

    /**
     * Coordinates go into INTEGER columns, and SQLite keeps a non-integral double such as 41.5 as
     * REAL there, so no precision is lost.
     */
    public static String getCreateTableSentence() {
        // The ON DELETE CASCADE clauses remove eta rows along with their wave or user row only
        // when foreign key enforcement is on for the connection.
        return "CREATE TABLE " + TABLE_NAME_ETA + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ETA_ORIGIN_LATITUDE + " INTEGER, " +
                ETA_ORIGIN_LONGITUDE + " INTEGER, " +
                ETA_DESTINATION_LATITUDE + " INTEGER, " +
                ETA_DESTINATION_LONGITUDE + " INTEGER, " +
                ETA_DURATION + " INTEGER, " +
                ETA_DISTANCE + " INTEGER, " +
                ETA_GEOMETRY + " TEXT, " +
                ETA_WAVE_ID + " INTEGER, " +
                ETA_MSISDN + " TEXT, " +
                ETA_TIMESTAMP + " INTEGER, " +

                "FOREIGN KEY(" + ETA_WAVE_ID + ") REFERENCES wave(id_wave) ON DELETE CASCADE, " +
                "FOREIGN KEY(" + ETA_MSISDN + ") REFERENCES user(msisdn) ON DELETE CASCADE " +
                ");";
    }
}
