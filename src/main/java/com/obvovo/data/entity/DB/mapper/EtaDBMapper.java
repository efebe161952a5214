/*
 * Builds ETA objects from cursor rows. Each row's origin and destination latitude and longitude
 * columns become two GeoPoints with a radius of 0. mapEtaList walks and then closes the cursor,
 * and mapEta returns an ETA only when exactly one row was read.
 */
package com.obvovo.data.entity.DB.mapper;

import android.database.Cursor;

import com.obvovo.data.entity.ETA;
import com.obvovo.data.entity.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class EtaDBMapper {

    public EtaDBMapper() {}

    /**
     * Returns null for zero rows or for more than one.
     */
    public ETA mapEta(Cursor cursor) {

        List<ETA> lstETA = mapEtaList(cursor);

        if (lstETA.size() == 1) {
            return lstETA.get(0);
        }
        return null;
    }

    public List<ETA> mapEtaList(Cursor cursor) {
        ArrayList<ETA> etaList = new ArrayList<>();

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {


                // No radius column is read, so each point's radius is fixed at 0.
                GeoPoint originGeoPoint = new GeoPoint(cursor.getDouble(cursor.getColumnIndex("origin_latitude")),
                        cursor.getDouble(cursor.getColumnIndex("origin_longitude")), 0f);

                GeoPoint destinationGeoPoint = new GeoPoint(cursor.getDouble(cursor.getColumnIndex("destination_latitude")),
                        cursor.getDouble(cursor.getColumnIndex("destination_longitude")), 0f);

                double duration = cursor.getDouble(cursor.getColumnIndex("duration"));
                double distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                String geometry = cursor.getString(cursor.getColumnIndex("geometry"));
                String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
                long idWave = cursor.getLong(cursor.getColumnIndex("wave_id"));
                long timesTamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                // Arguments follow the order the columns were read: origin, destination, duration,
                // distance, geometry, msisdn, wave id and timestamp.
                ETA eta = new ETA(originGeoPoint, destinationGeoPoint, duration,    distance, geometry, msisdn, idWave, timesTamp);

                // Add ETA to array
                etaList.add(eta);
            }
        }

        // Closing happens only after the loop, so an exception while reading a row skips it.
        cursor.close();

        return etaList;
    }
}
