/*
 * Builds WaveChatMember objects from cursor rows, each holding a User built only from the row's
 * msisdn. mapWaveChatMemberList walks and then closes the cursor, and mapWaveChatMember returns a
 * member only when exactly one row was read.
 */
package com.obvovo.data.entity.DB.mapper;

import android.database.Cursor;

import com.obvovo.data.entity.User;
import com.obvovo.data.entity.WaveChatMember;

import java.util.ArrayList;
import java.util.List;

public class WaveChatMemberDBMapper {

    public WaveChatMemberDBMapper() {}

    /**
     * Returns null for zero rows or for more than one.
     */
    public WaveChatMember mapWaveChatMember(Cursor cursor) {

        List<WaveChatMember> lstWaveChatMembers = mapWaveChatMemberList(cursor);

        if (lstWaveChatMembers.size() == 1) {
            return lstWaveChatMembers.get(0);
        }
        return null;
    }

    public List<WaveChatMember> mapWaveChatMemberList(Cursor cursor) {
        ArrayList<WaveChatMember> waveChatMemberList = new ArrayList<>();

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // Read the content in SQLite
                String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
                String update_at = cursor.getString(cursor.getColumnIndex("update_at"));
                String imported_created_at = cursor.getString(cursor.getColumnIndex("imported_created_at"));
                String imported_updated_at = cursor.getString(cursor.getColumnIndex("imported_updated_at"));
                int messages_pending = cursor.getInt(cursor.getColumnIndex("messages_pending"));
                // The chat column is read as a plain long.
                long chat = cursor.getLong(cursor.getColumnIndex("chat"));

                // Add wave chat member to array
                waveChatMemberList.add(new WaveChatMember(new User(msisdn), update_at, imported_created_at,
                        imported_updated_at, messages_pending, chat
                ));
            }
        }

        // Nothing catches errors here, so an exception while reading a row leaves the method
        // before this close.
        cursor.close();

        return waveChatMemberList;
    }
}
