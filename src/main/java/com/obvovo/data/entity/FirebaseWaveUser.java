/*
 * Holds one user's presence value as a public long with a no-argument constructor, so Firebase can
 * read and write it directly.
 */
package com.obvovo.data.entity;

public class FirebaseWaveUser implements BaseEntity {
    public long presence;

    public FirebaseWaveUser() {
    }

    public FirebaseWaveUser(long presence) {
        this.presence = presence;
    }

    public long getPresence() {
        return presence;
    }

    public void setPresence(long presence) {
        this.presence = presence;
    }

    @Override
    public String toString() {
        return "FirebaseWaveUser{\n" +
                "presence=" + presence + "\n" +
                '}';
    }
}
