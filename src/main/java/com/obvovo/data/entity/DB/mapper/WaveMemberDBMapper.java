/*
 * Builds WaveMember objects from wave_member rows, using WaveMemberDB's column constants so that
 * column names match what that class writes. Each member gets a User built from the msisdn alone.
 * WaveMemberDB.getWaveMembersOfWave later replaces that User with the stored record. Errors are
 * logged, and the cursor is always closed.
 */
package com.obvovo.data.entity.DB.mapper;

import android.database.Cursor;

import com.obvovo.data.entity.DB.WaveMemberDB;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.WaveMember;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger2;

public class WaveMemberDBMapper {

    private final String TAG = "WaveMemberDBMapper";

    private Logger2 mTracker;

    public WaveMemberDBMapper(Logger2 tracker) {
        mTracker = tracker;
    }

    /**
     * Returns null for zero rows or for more than one.
     */
    public WaveMember mapWaveMember(Cursor cursor) {

        List<WaveMember> lstWaveMembers = mapWaveMemberList(cursor);

        if (lstWaveMembers.size() == 1) {
            return lstWaveMembers.get(0);
        }
        return null;
    }

    public List<WaveMember> mapWaveMemberList(Cursor cursor) {
        ArrayList<WaveMember> waveMemberList = new ArrayList<>();

        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    Long id_wave = cursor.getLong(cursor.getColumnIndex(WaveMemberDB.WAVE_MEMBER_ID_WAVE));
                    String msisdn = cursor.getString(cursor.getColumnIndex(WaveMemberDB.WAVE_MEMBER_MSISDN));
                    // Matches WaveMemberDB.save, which stores the boolean as 1 or 0.
                    boolean hasAcceptedDuration = cursor.getInt(cursor.getColumnIndex(WaveMemberDB.WAVE_MEMBER_HAS_ACCEPTED_DURATION)) == 1;
                    int state = cursor.getInt(cursor.getColumnIndex(WaveMemberDB.WAVE_MEMBER_STATE));
                    String update_at = cursor.getString(cursor.getColumnIndex(WaveMemberDB.WAVE_MEMBER_UPDATE_AT));

                    // Add wave member to array
                    waveMemberList.add(new WaveMember(new User(msisdn), hasAcceptedDuration, state, id_wave, update_at));
                }
            }

        } catch (Exception e) {
            // Members read before the failure stay in the returned list.
            mTracker.logError(TAG, "Error mapping wave members", e);
        } finally {
            cursor.close();
        }

        return waveMemberList;
    }
}
