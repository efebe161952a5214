/*
 * Holds the contact source that WaveSuccessTask reads to pass contacts to its callback.
 */
package app.usecase;

import app.chat.ContactSearchHomeSource;

public class ContactRepositoryHolder {

    public ContactSearchHomeSource contactSource;

    public ContactRepositoryHolder(ContactSearchHomeSource contactSearchHomeSource) {
        this.contactSource = contactSearchHomeSource;
    }
}
