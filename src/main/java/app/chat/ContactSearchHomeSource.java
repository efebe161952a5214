/*
 * Declares one call that returns the contacts list for search home.
 */
package app.chat;

import com.obvovo.data.entity.custom.ContactSearchHome;

import java.util.List;

public interface ContactSearchHomeSource {

    List<ContactSearchHome> getContacts();
}
