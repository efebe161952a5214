/*
 * Models a contact or the device's own user. Equality and hashing use msisdn alone, while ordering
 * uses the normalised nickname. safeId and someSensibleValueIsNull let callers treat a null id as
 * -1 or reject records that lack an id or msisdn. isWendy compares the safe id with
 * WaveRepositories.DEFAULT_ID. getInitials and getSafeNickname derive display text and fall back
 * when the nickname or msisdn is missing.
 */
package com.obvovo.data.entity;

import androidx.annotation.NonNull;

import java.text.Normalizer;

import app.usecase.WaveRepositories;

public class User implements BaseEntity, Comparable<User> {
    public Long id;
    public String raw_phone_number;
    public String msisdn;
    public String nickname;
    public String photo;
    public GeoPoint last_location;
    public String last_location_update_at;
    public String email;
    public String lookup;
    /**
     * Set only by the full constructors, setIsWaveUser or the "me" constructor; the other
     * constructors leave it false.
     */
    public boolean isWaveUser;
    /**
     * No constructor takes this flag, so it starts false and changes only through setSelected.
     */
    public boolean selected;
    /**
     * True only for the user built by the four-argument "me" constructor, unless setMyUser or the
     * full constructor sets it.
     */
    public boolean isMyUser;

    public User() {
        super();
    }

    public User(Long id) {
        super();
        this.id = id;
    }

    public User(Long id, String raw_phone_number, String msisdn, String nickname, String photo, GeoPoint last_location, String last_location_update_at  ) {
        super();
        this.id = id;
        this.raw_phone_number = raw_phone_number;
        this.msisdn = msisdn;
        this.nickname = nickname;
        this.photo = photo;
        this.last_location = last_location;
        this.last_location_update_at = last_location_update_at;
    }

    public User(Long id, String raw_phone_number, String msisdn, String nickname, String photo, GeoPoint last_location, String last_location_update_at, String email, String lookup, boolean isWaveUser, boolean isMyUser) {
        super();
        this.id = id;
        this.raw_phone_number = raw_phone_number;
        this.msisdn = msisdn;
        this.nickname = nickname;
        this.photo = photo;
        this.last_location = last_location;
        this.last_location_update_at = last_location_update_at;
        this.email = email;
        this.lookup = lookup;
        this.isWaveUser = isWaveUser;
        this.isMyUser = isMyUser;
    }

    public User(String msisdn) {
        super();
        this.msisdn = msisdn;
    }

    /**
     * User constructor for creating Me User
     * @param nickname      User's nickname
     * @param msisdn        User's phone number
     * @param email         User's email, if exists
     * @param lookup        User's lookup value
     */
    public User(String nickname, String msisdn, String email, String lookup) {
        // Both flags are fixed here rather than passed in: isWaveUser is false and isMyUser is
        // true.
        this.nickname = nickname;
        this.msisdn = msisdn;
        this.email = email;
        this.lookup = lookup;
        this.isWaveUser = false;
        this.isMyUser = true;
    }

    /**
     * Equality is by msisdn alone: two users with the same number and different ids are equal. The
     * msisdn must be non-null; anything that is not a User is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof User)) {
            return false;
        }
        User other = (User) obj;
        return this.getMsisdn().equals(other.getMsisdn());
    }

    @Override
    public int hashCode() {
        // Hashes by msisdn so that it agrees with equals. A null msisdn falls back to the identity
        // hash.
        return msisdn == null ? super.hashCode() : msisdn.hashCode();
    }

    public String getEmail() {
        return email;
    }

    @Deprecated
    public Long getId() {
        return id;
    }

    /**
     * Takes the first two characters of the nickname, lowercases them and capitalises the first.
     * It uses msisdn instead when the nickname is null or only spaces. Examples: "mARIA" gives
     * "Ma", the one-letter name "x" gives "X", and an empty result comes back when both nickname
     * and msisdn are null.
     */
    public String getInitials(){
        String username = getNickname();
        if (username == null || username.replace(" ", "").length()==0) {
            username = getMsisdn(); // Numero de telefond
        }
        if(username == null){
            username = "";
        }
        String initialBoth = "";
        if (username.length() >= 2) {
            String initial = username.substring(0, 2);
            initial = initial.toLowerCase();
            initial = initial.substring(0, 1).toUpperCase() + initial.substring(1);
            initialBoth = initial;
        } else if (username.length() >= 1) {
            initialBoth = username.substring(0, 1).toUpperCase();
        }


        return initialBoth ;
    }

    public GeoPoint getLastLocation() {
        return last_location;
    }

    public String getLastLocationUpdateAt() {
        return last_location_update_at;
    }

    public String getLookup() {
        return lookup;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRawPhoneNumber() {
        return raw_phone_number;
    }

    @NonNull
    public String getSafeNickname() {
        // Never returns null: a null nickname becomes an empty string, so callers can concatenate
        // or measure it without a check.
        String nickname = this.nickname;
        if (nickname == null) nickname = "";

        return nickname;
    }

    public boolean isMyUser() {
        return isMyUser;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isWaveUser() {
        return isWaveUser;
    }

    public boolean isWendy() {
        // Compares by value through longValue. A user with a null id takes part in the comparison
        // as -1 through safeId.
        return safeId() == WaveRepositories.DEFAULT_ID.longValue();
    }

    public long safeId() {

        // Unboxes id and uses -1 when it is null, so callers can compare against a primitive long
        // without a null check.
        return id == null ? -1 : id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsWaveUser(boolean isWaveUser) {
        this.isWaveUser = isWaveUser;
    }

    public void setLastLocation(GeoPoint last_location) {
        this.last_location = last_location;
    }

    public void setLastLocationUpdateAt(String last_location_update_at) {
        this.last_location_update_at = last_location_update_at;
    }

    public void setLookup(String lookup) {
        this.lookup = lookup;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setMyUser(boolean myUser) {
        isMyUser = myUser;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRawPhoneNumber(String raw_phone_number) {
        this.raw_phone_number = raw_phone_number;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean someSensibleValueIsNull() {

        // Wave.someWaveMembersDataNull calls this to flag members whose user lacks an id or
        // msisdn.
        return id==null || msisdn == null;
    }
    @Override
    public String toString() {
        return "User{" +
                "\nid=" + id +
                "\nraw_phone_number=" + raw_phone_number +
                "\nmsisdn=" + msisdn +
                "\nnickname=" + nickname +
                "\nphoto=" + photo +
                "\nlast_location=" + ( last_location != null ? last_location.toString() : "") +
                "\nlast_location_update_at=" + last_location_update_at +
                "\nemail=" + email +
                "\nisWaveUser=" + isWaveUser +
                "\nselected=" + selected +
                "\nisMyUser=" + isMyUser +
                "\n" + '}';
    }

    @Override
    public int compareTo(User user) {
        // Orders by nickname after NFD normalisation and lowercasing. NFD splits an accented
        // letter into its base letter followed by a combining mark, so "Élise" sorts among the e
        // words instead of after z. Both nicknames must be non-null. Because equals uses msisdn,
        // two users can compare as 0 and still be unequal.
        String nick1 = Normalizer
                .normalize(this.getNickname(), Normalizer.Form.NFD)
                .toLowerCase();
        String nick2 = Normalizer
                .normalize(user.getNickname(), Normalizer.Form.NFD)
                .toLowerCase();
        return nick1.compareTo(nick2);
    }
}
