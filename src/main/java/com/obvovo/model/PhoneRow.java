/*
 * Contact row persisted through Sugar ORM's SugarRecord base, holding a lookup key, name, phone
 * and email plus two int flags, sync and wave_user. The four-argument constructor starts both
 * flags at 0. Only phone and the two flags have setters, so lookup, name and email stay as
 * constructed.
 */
package com.obvovo.model;

import com.orm.SugarRecord;

public class PhoneRow extends SugarRecord {
    private String lookup;
    private String name;
    @com.orm.a.f
    private String phone;
    private String email;
    private int sync;
    private int wave_user;

    /**
     * Leaves every string null and both flags 0.
     */
    public PhoneRow() {
    }

    public PhoneRow(String lookup, String name, String phone, String email) {
        this.lookup = lookup;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.sync = 0;
        this.wave_user = 0;
    }

    public String getLookup() {
        return lookup;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the raw int flag, not a boolean.
     */
    public int isSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int isWaveUser() {
        return wave_user;
    }

    public void setWaveUser(int wave_user) {
        this.wave_user = wave_user;
    }
}
