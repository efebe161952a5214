/*
 * Builds Wave objects from cursor rows. The meeting point coordinates become an optional GeoPoint
 * with a radius of 0. mapWaveList logs any error, keeps the waves read so far and always closes
 * the cursor. mapWave returns a wave only when exactly one row was read.
 */
package com.obvovo.data.entity.DB.mapper;

import android.database.Cursor;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Wave;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger2;

public class WaveDBMapper {

    private final String TAG = "WaveDBMapper";

    private Logger2 mTracker;

    public WaveDBMapper(Logger2 tracker) {
        mTracker = tracker;
    }

    /**
     * Returns null for zero rows or for more than one.
     */
    public Wave mapWave(Cursor cursor) {

        List<Wave> lstWaves = mapWaveList(cursor);

        if (lstWaves.size() == 1) {
            return lstWaves.get(0);
        }
        return null;
    }

    public List<Wave> mapWaveList(Cursor cursor) {
        ArrayList<Wave> waveList = new ArrayList<>();

        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // Every name read below must match a column in the query result;
                    // requested_dration is read exactly as spelled.
                    Long idWave = cursor.getLong(cursor.getColumnIndex("id_wave"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    Long idChat = cursor.getLong(cursor.getColumnIndex("chat_id"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    String update_at = cursor.getString(cursor.getColumnIndex("update_at"));
                    String started_at = cursor.getString(cursor.getColumnIndex("start_at"));
                    long requested_duration = cursor.getLong(cursor.getColumnIndex("requested_dration"));
                    String requested_duration_at = cursor.getString(cursor.getColumnIndex("requested_duration_at"));

                    double latitude = cursor.getDouble(cursor.getColumnIndex("meeting_point_latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("meeting_point_longitude"));

                    String placeId = cursor.getString(cursor.getColumnIndex(("meeting_point_place_id")));
                    Long owner = cursor.getLong(cursor.getColumnIndex("owner"));

                    GeoPoint meetingPoint = null;

                    // Either coordinate being non-zero is enough. For example, (0, 12.5) keeps a
                    // meeting point, while (0, 0) is treated as having none.
                    if (latitude != 0 || longitude != 0) {
                        meetingPoint = new GeoPoint(latitude, longitude, 0);
                    }


                    // Add wave to array
                    waveList.add(new Wave(idWave, title, duration, idChat, state, update_at, started_at, requested_duration,
                            requested_duration_at, meetingPoint, placeId, owner));
                }
            }
        } catch (Exception e) {
            // Waves mapped before the failure are still returned.
            mTracker.logError(TAG, "Error mapping waves", e);
        } finally {
            cursor.close();
        }

        return waveList;
    }
}
