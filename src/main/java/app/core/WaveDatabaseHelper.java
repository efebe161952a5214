/*
 * Opens and migrates the app's SQLite file through one shared helper that Android's
 * SQLiteOpenHelper drives. onCreate builds all seven tables on a new file, and onUpgrade runs when
 * the stored version is below 6, branching only on the old version. Files at version 3 or below
 * that still hold the uppercase USER_DB table get the new tables, have each legacy user row copied
 * into the new user table, and lose the six legacy tables. Other files at 3 or below, and files at
 * 5, get any missing table through regenerateTables. Files at 4 get the ETA table and lose
 * wave_ping_counter.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvovo.data.entity.DB.ChatMessageDB;
import com.obvovo.data.entity.DB.ContactChatDB;
import com.obvovo.data.entity.DB.EtaDB;
import com.obvovo.data.entity.DB.UserDB;
import com.obvovo.data.entity.DB.WaveChatMemberDB;
import com.obvovo.data.entity.DB.WaveDB;
import com.obvovo.data.entity.DB.WaveMemberDB;
import com.obvovo.data.entity.GeoPoint;

public class WaveDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name stored on disk; getDatabaseName returns this same constant.
     */
    private static final String DATABASE_NAME = "wave3.db";
    /**
     * A file stored with a lower version triggers onUpgrade, with the stored number passed as
     * oldVersion; for example, a file at 4 takes the ETA branch.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Set by the first getInstance call and returned by every later call.
     */
    public static WaveDatabaseHelper instance = null;

    /**
     * Synchronized so two threads arriving together cannot both see null and build two helpers;
     * the Context given on later calls is ignored.
     */
    public static synchronized WaveDatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new WaveDatabaseHelper(ctx);
        }
        return instance;
    }

    public WaveDatabaseHelper(Context ctx) {
        // A null cursor factory makes SQLite use its default cursors.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create our tables
        db.execSQL(ChatMessageDB.getCreateTableSentence());
        db.execSQL(ContactChatDB.getCreateTableSentence());
        db.execSQL(UserDB.getCreateTableSentence());
        db.execSQL(WaveChatMemberDB.getCreateTableSentence());
        db.execSQL(WaveDB.getCreateTableSentence());
        db.execSQL(WaveMemberDB.getCreateTableSentence());
        // The old-format branch of onUpgrade repeats these seven statements, so a table added here
        // must also be added there.
        db.execSQL(EtaDB.getCreateTableSentence());
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Versions 3 and below migrate only if the legacy USER_DB table exists. Otherwise any
        // missing table is created.
        if (oldVersion <= 3) {

            GeoPoint tempGeopoint = null;

            // check if database is in old format
            int numberOfTablesFound = 0;
            boolean isOldVersion;

            // check if USER_DB table exists
            Cursor checkTable = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='USER_DB';", null);
            // Table names are unique, so the count is 0 or 1.
            numberOfTablesFound = checkTable.getCount();
            // Closed at once because only the count is needed.
            checkTable.close();

            isOldVersion = numberOfTablesFound > 0;

            if (isOldVersion) {

                // Only USER_DB rows are carried over; the other five legacy tables are dropped
                // with their data.
                String oldTables[] = {"CHAT_MESSAGE_DB", "CONTACT_CHAT_DB", "USER_DB", "WAVE_CHAT_MEMBER_DB", "WAVE_DB", "WAVE_MEMBER_DB"};

                // create the new database tables
                db.execSQL(ChatMessageDB.getCreateTableSentence());
                db.execSQL(ContactChatDB.getCreateTableSentence());
                db.execSQL(UserDB.getCreateTableSentence());
                db.execSQL(WaveChatMemberDB.getCreateTableSentence());
                db.execSQL(WaveDB.getCreateTableSentence());
                db.execSQL(WaveMemberDB.getCreateTableSentence());
                db.execSQL(EtaDB.getCreateTableSentence());

                // upgrade the USER_DB data
                Cursor oldUserData = db.rawQuery("SELECT * FROM USER_DB", null);
                // An empty USER_DB skips the loop and goes straight to closing the cursor and
                // dropping the legacy tables.
                if (oldUserData.getCount() > 0) {

                    while (oldUserData.moveToNext()) {

                        // Every column is looked up by its legacy uppercase name, so each one read
                        // here must exist in USER_DB.
                        Long userId = oldUserData.getLong(oldUserData.getColumnIndex("USER_ID"));
                        String rawPhoneNumber = oldUserData.getString(oldUserData.getColumnIndex("RAW_PHONE_NUMBER"));
                        String msisdn = oldUserData.getString(oldUserData.getColumnIndex("MSISDN"));
                        String nickname = oldUserData.getString(oldUserData.getColumnIndex("NICKNAME"));
                        String photo = oldUserData.getString(oldUserData.getColumnIndex("PHOTO"));
                        String lastLocationUpdateAt = oldUserData.getString(oldUserData.getColumnIndex("LAST_LOCATION_UPDATE_AT"));
                        String email = oldUserData.getString(oldUserData.getColumnIndex("EMAIL"));
                        String lookup = oldUserData.getString(oldUserData.getColumnIndex("LOOKUP"));

                        // Legacy flags are integers, and only 1 counts as true: a stored 2 becomes
                        // false.
                        boolean isWaveUser = (oldUserData.getInt(oldUserData.getColumnIndex("IS_WAVE_USER"))) == 1;
                        boolean isMyUser = (oldUserData.getInt(oldUserData.getColumnIndex("IS_MY_USER"))) == 1;

                        double lastLocationLatitude = oldUserData.getDouble(oldUserData.getColumnIndex("LAST_LOCATION_LATITUDE"));
                        double lastLocationLongitude = oldUserData.getDouble(oldUserData.getColumnIndex("LAST_LOCATION_LONGITUDE"));
                        float lastLocationRadius = oldUserData.getFloat(oldUserData.getColumnIndex("LAST_LOCATION_RADIUS"));

                        // A location is kept only when both coordinates are nonzero; latitude 0
                        // with longitude 12.5 leaves all three location columns out of the insert.
                        if (lastLocationLatitude != 0 && lastLocationLongitude != 0) {
                            tempGeopoint = new GeoPoint(lastLocationLatitude, lastLocationLongitude, lastLocationRadius);
                        }

                        // Each legacy uppercase column maps to its lowercase name in the new user
                        // table.
                        ContentValues newUser = new ContentValues();

                        newUser.put("msisdn", msisdn);
                        newUser.put("user_id", userId);
                        newUser.put("raw_phone_number", rawPhoneNumber);
                        newUser.put("nickname", nickname);
                        newUser.put("photo", photo);
                        newUser.put("last_location_update_at", lastLocationUpdateAt);
                        newUser.put("email", email);
                        newUser.put("lookup", lookup);

                        newUser.put("is_wave_user", isWaveUser);
                        newUser.put("is_my_user", isMyUser);

                        if (tempGeopoint != null) {
                            newUser.put("last_location_latitude", tempGeopoint.getLatitude());
                            newUser.put("last_location_longitude", tempGeopoint.getLongitude());
                            newUser.put("last_location_radius", tempGeopoint.getRadius());

                            // Reset so a later row whose coordinates are zero never inherits this
                            // row's location.
                            tempGeopoint = null;
                        }

                        // SQLiteDatabase.insert returns -1 on a failed row instead of throwing,
                        // and the result is not read, so one failing row does not stop the copy.
                        db.insert("user", null, newUser);

                    }

                }
                oldUserData.close();

                // delete the old tables
                for (int i = 0; i < oldTables.length; i++) {
                    // Runs after the cursor is closed; IF EXISTS keeps an absent legacy table from
                    // failing the upgrade.
                    db.execSQL("DROP TABLE IF EXISTS " + oldTables[i]);
                }

            } else {
                // A file at version 3 or below without USER_DB is handled like a version-5 file.
                regenerateTables(db);
            }

        } else if (oldVersion == 4) {

            // Version 4 files get the ETA table and lose wave_ping_counter.
            db.execSQL(EtaDB.getCreateTableSentence());
            db.execSQL("DROP TABLE IF EXISTS wave_ping_counter");

        } else if (oldVersion == 5) {
            // Version 5 files get any table they lack.
            regenerateTables(db);
        }

    }

    /** Creates each table that the file lacks. */
    private static void regenerateTables(SQLiteDatabase db) {
        // Calls each table class in the same order as onCreate; what each regenerateTable checks
        // is defined in that class.
        ChatMessageDB.regenerateTable(db);
        ContactChatDB.regenerateTable(db);
        UserDB.regenerateTable(db);
        WaveChatMemberDB.regenerateTable(db);
        WaveDB.regenerateTable(db);
        WaveMemberDB.regenerateTable(db);
        EtaDB.regenerateTable(db);
    }

}
