/*
 * Converts user cursor rows into User objects, including an optional last known location.
 * mapUserList logs any error, keeps the users read so far and always closes the cursor. mapUser
 * returns a user only when exactly one row was read.
 */
package com.obvovo.data.entity.DB.mapper;

import android.database.Cursor;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger2;

public class UserDBMapper {

    private final String TAG = "UserDBMapper";

    private Logger2 mTracker;

    public UserDBMapper(Logger2 tracker) {
        mTracker = tracker;
    }

    /**
     * Returns null for zero rows or for more than one, such as when a lookup matches two stored
     * users.
     */
    public User mapUser(Cursor cursor) {

        List<User> lstUsers = mapUserList(cursor);

        if (lstUsers.size() == 1) {
            return lstUsers.get(0);
        }
        return null;
    }

    public List<User> mapUserList(Cursor cursor) {
        ArrayList<User> usersList = new ArrayList<>();


        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // Read the content in SQLite
                    Long userId = cursor.getLong(cursor.getColumnIndex("user_id"));

                    String rawPhoneNumber = cursor.getString(cursor.getColumnIndex("raw_phone_number"));
                    String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));

                    String nickName = cursor.getString(cursor.getColumnIndex("nickname"));

                    String photo = cursor.getString(cursor.getColumnIndex("photo"));

                    String lastLocationUpdate = cursor.getString(cursor.getColumnIndex("last_location_update_at"));

                    String email = cursor.getString(cursor.getColumnIndex("email"));

                    String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));

                    // Both flags are true only when the stored value is 1.
                    boolean waveUser = cursor.getInt(cursor.getColumnIndex(("is_wave_user"))) == 1;

                    boolean myUser = cursor.getInt(cursor.getColumnIndex(("is_my_user"))) == 1;

                    double latitude = cursor.getDouble(cursor.getColumnIndex("last_location_latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("last_location_longitude"));
                    float radius = cursor.getFloat(cursor.getColumnIndex("last_location_radius"));

                    GeoPoint lastLocations = null;

                    // Both coordinates must be non-zero. A row with latitude 40.4 and longitude 0
                    // gets no location, whereas WaveDBMapper keeps a point when only one
                    // coordinate is non-zero.
                    if (latitude != 0 && longitude != 0) {
                        lastLocations = new GeoPoint(latitude, longitude, radius);
                    }

                    // Turns an id of 0 into null, so callers can tell a missing id from a real
                    // one.
                    User contact = new User(userId == 0 ? null : userId, rawPhoneNumber, msisdn, nickName, photo,
                            lastLocations, lastLocationUpdate,email, lookupKey, waveUser, myUser);

                    usersList.add(contact);
                }
            }
        } catch (Exception e) {
            // Rows mapped before the failure remain in the returned list.
            mTracker.logError(TAG, "Error mapping users", e);
        } finally {
            cursor.close();
        }

        return usersList;
    }
}
