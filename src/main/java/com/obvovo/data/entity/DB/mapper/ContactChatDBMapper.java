/*
 * Builds ContactChat objects from contact chat cursor rows, one per row. mapContactChatList walks
 * and then closes the cursor, and mapContactChat returns a result only when exactly one row was
 * read.
 */
package com.obvovo.data.entity.DB.mapper;

import android.database.Cursor;

import com.obvovo.data.entity.ContactChat;

import java.util.ArrayList;
import java.util.List;

public class ContactChatDBMapper {

    public ContactChatDBMapper() {}

    /**
     * Returns null for zero rows or for more than one, after the cursor has been closed.
     */
    public ContactChat mapContactChat(Cursor cursor) {

        List<ContactChat> lstContactChats = mapContactChatList(cursor);

        if (lstContactChats.size() == 1) {
            return lstContactChats.get(0);
        }
        return null;
    }

    /**
     * Nothing here catches errors, so an exception while reading a row leaves the method before
     * the close call below.
     */
    public List<ContactChat> mapContactChatList(Cursor cursor) {
        ArrayList<ContactChat> contactChatsList = new ArrayList<>();

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // Read the content in SQLite
                Long contactChatId = cursor.getLong(cursor.getColumnIndex("contact_chat_id"));
                String state_description = cursor.getString(cursor.getColumnIndex("state_description"));
                String updated_at = cursor.getString(cursor.getColumnIndex("updated_at"));
                String imported_created_at = cursor.getString(cursor.getColumnIndex("imported_created_at"));
                String imported_updated_at = cursor.getString(cursor.getColumnIndex("imported_updated_at"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                Long wave_id = cursor.getLong(cursor.getColumnIndex("wave_id"));
                Long owner = cursor.getLong(cursor.getColumnIndex("owner"));


                // Add contact chat to array
                contactChatsList.add(new ContactChat(contactChatId, state_description, updated_at,
                        imported_created_at, imported_updated_at, title, state, wave_id, owner));
            }
        }

        // Runs only after every row has been read.
        cursor.close();

        return contactChatsList;
    }
}
