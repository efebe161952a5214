/*
 * Extends User with the signed-in user's own country, installation id, app password, username,
 * password and a force flag. The constructors cover registration, restoring a full record and a
 * minimal country-plus-number form, and each writes the inherited fields directly. Only username
 * and password have getters here.
 */
package com.obvovo.data.entity;

public class OwnUser extends User {
    private String country, installation_id, app_password, username, password;
    private boolean force;

    /**
     * Used for registration, it fills country, raw number, app password, installation id and the
     * force flag; id, msisdn, username and password are left unset.
     */
    public OwnUser(String country, String raw_phone_number, String app_password, String installation_id, boolean force) {
        this.country = country;
        this.raw_phone_number = raw_phone_number;
        this.app_password = app_password;
        this.installation_id = installation_id;
        this.force = force;
    }

    /**
     * Fills the inherited id, msisdn, nickname, photo and location fields along with username and
     * password; app_password is left null.
     */
    public OwnUser(long id, String country, String raw_phone_number, String installation_id, String msisdn, String nickname, String photo, GeoPoint last_location, String last_location_update_at, boolean force, String username, String password) {
        this.id = id;
        this.country = country;
        this.raw_phone_number = raw_phone_number;
        this.installation_id = installation_id;
        this.msisdn = msisdn;
        this.nickname = nickname;
        this.photo = photo;
        this.last_location = last_location;
        this.last_location_update_at = last_location_update_at;
        this.force = force;
        this.username = username;
        this.password = password;
    }

    /**
     * Sets only country and raw number, with force false and every other field unset.
     */
    public OwnUser(String country, String raw_phone_number) {
        this.country = country;
        this.raw_phone_number = raw_phone_number;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    /**
     * last_location may be null and then prints as "null". app_password, username and password
     * are not printed.
     */
    @Override
    public String toString() {
        return "OwnUser{\n" +
                "id=" + id + "\n" +
                "country=" + country + "\n" +
                "raw_phone_number=" + raw_phone_number + "\n" +
                "installation_id=" + installation_id + "\n" +
                "msisdn=" + msisdn + "\n" +
                "nickname=" + nickname + "\n" +
                "photo=" + photo + "\n" +
                "last_location=" + last_location + "\n" +
                "last_location_update_at=" + last_location_update_at + "\n" +
                "force=" + force + "\n" +
                "}";
    }
}
