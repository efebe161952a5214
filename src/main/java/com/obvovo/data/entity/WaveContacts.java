/*
 * Groups four lists that travel together: users without activity, contact chats, waves and users
 * who are not wave users. It is a plain holder, and each field stays null until its setter runs.
 */
package com.obvovo.data.entity;

import java.util.List;

public class WaveContacts implements BaseEntity{
    private List<User> contacts_without_activity;
    private List<ContactChat> contacts_chat;
    private List<Wave> waves;
    /**
     * Unlike the other fields, this name is camel case, so any mapping keyed by field names sees
     * it as written.
     */
    private List<User> nonWaveUsers;

    public WaveContacts(){
        super();
    }

    public List<ContactChat> getContactsChat() {
        return contacts_chat;
    }

    public List<User> getContactsWithoutActivity() {
        return contacts_without_activity;
    }

    public List<User> getNonWaveUsers() {
        return nonWaveUsers;
    }

    public List<Wave> getWaves() {
        return waves;
    }

    public void setContactsChat(List<ContactChat> contacts_chat) {
        this.contacts_chat = contacts_chat;
    }

    public void setContactsWithoutActivity(List<User> contacts_without_activity) {
        this.contacts_without_activity = contacts_without_activity;
    }

    public void setNonWaveUsers(List<User> nonWaveUsers) {
        this.nonWaveUsers = nonWaveUsers;
    }

    public void setWaves(List<Wave> waves) {
        this.waves = waves;
    }

    @Override
    public String toString() {
        // Calls toString on each list directly, so all four lists must be set before this is used
        // for logging.
        return "WaveContacts{" +
                "\ncontacts_without_activity=" + contacts_without_activity.toString() +
                "\ncontacts_chat=" + contacts_chat.toString() +
                "\nwaves=" + waves.toString() +
                "\nnonWaveUsers=" + nonWaveUsers.toString() +
                "\n" + '}';
    }
}
