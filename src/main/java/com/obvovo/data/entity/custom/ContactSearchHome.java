/*
 * Pairs a User with a Wave for one contact search entry; the user is fixed once built, while the
 * wave can be replaced later through setWave.
 */
package com.obvovo.data.entity.custom;

import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

public class ContactSearchHome {
    private User mUser;
    private Wave mWave;

    public ContactSearchHome(User user, Wave wave) {
        this.mUser = user;
        this.mWave = wave;
    }

    public User getUser() {
        return mUser;
    }

    public Wave getWave() {
        return mWave;
    }

    public void setWave(Wave wave) {
        this.mWave = wave;
    }

}
