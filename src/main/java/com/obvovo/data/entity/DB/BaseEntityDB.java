/*
 * Base for the table classes: it keeps the database helper and logger given at construction, hands
 * out readable or writable SQLiteDatabase handles from that helper, and runs raw SQL whose result
 * is not needed.
 */
package com.obvovo.data.entity.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.WaveDatabaseHelper;

import app.logging.Logger2;

public abstract class BaseEntityDB {
    public static final String ID = "id";

    public Logger2 mTracker;

    private WaveDatabaseHelper mWaveSQLiteOpenHelper;

    public BaseEntityDB(WaveDatabaseHelper waveDatabaseHelper, Logger2 tracker) {
        mWaveSQLiteOpenHelper = waveDatabaseHelper;
        mTracker = tracker;
    }

    /**
     * Nothing comes back to the caller; the statement is stepped once and the cursor closed.
     */
    public void executeQuery(String query) {
        Cursor cursor = getWritableDatabase().rawQuery(query, null);
        // rawQuery only prepares the statement, and moving the cursor is what makes SQLite run it,
        // so without this step the SQL would never execute.
        cursor.moveToFirst();
        cursor.close();
    }

    public SQLiteDatabase getReadableDatabase() {
        return mWaveSQLiteOpenHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return mWaveSQLiteOpenHelper.getWritableDatabase();
    }
}
