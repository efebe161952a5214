/*
 * Collects social login details for either Facebook or Instagram. Each constructor fills only its
 * own provider's fields and leaves the rest null: Facebook sets the token, id, name, gender,
 * timezone, email and age range, and Instagram sets only its id, token and full name. full_name is
 * shared by both paths. The no-argument constructor leaves every field null for filling through
 * setters.
 */
package com.obvovo.data.entity.request;

import com.obvovo.data.entity.BaseEntity;

public class SocialInfo implements BaseEntity {
    private String facebook_access_token;
    private String instagram_access_token;
    private String facebook_id;
    private String instagram_id;
    private String full_name;
    private String gender;
    private String timezone;
    private String email;
    private String age_range;

    /**
     * Starts with all nine fields null.
     */
    public SocialInfo() {

    }

    /**
     * Takes the token before the id, while the Instagram constructor takes the id first.
     */
    public SocialInfo(String facebookAccessToken, String facebookId, String fullname, String gender, String timezone,
                      String email, String ageRange) {
        this.facebook_access_token = facebookAccessToken;
        this.facebook_id = facebookId;
        this.full_name = fullname;
        this.gender = gender;
        this.timezone = timezone;
        this.email = email;
        this.age_range = ageRange;
    }

    /**
     * Leaves both Facebook fields, gender, timezone, email and age range null.
     */
    public SocialInfo(String instagramId, String instagramAccessToken, String instagramFullname) {
        instagram_id = instagramId;
        instagram_access_token = instagramAccessToken;
        full_name = instagramFullname;
    }


    public String getAgeRange() {
        return age_range;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookAccessToken() {
        return facebook_access_token;
    }

    public String getFacebookId() {
        return facebook_id;
    }

    /**
     * Returns the name from whichever constructor or setFullname set it last.
     */
    public String getFullName() {
        return full_name;
    }

    public String getGender() {
        return gender;
    }

    public String getInstagramAccessToken() {
        return instagram_access_token;
    }

    public String getInstagramId() {
        return instagram_id;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setAgeRange(String age_range) {
        this.age_range = age_range;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookAccessToken(String access_token) {
        this.facebook_access_token = access_token;
    }

    public void setFacebookId(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    /**
     * Uses a lowercase n in "Fullname", unlike getFullName.
     */
    public void setFullname(String fullName) {
        this.full_name = fullName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInstagramAccessToken(String instagramAccessToken) {
        this.instagram_access_token = instagramAccessToken;
    }

    public void setInstagramId(String instagram_id) {
        this.instagram_id = instagram_id;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Prints all nine fields, including both access tokens, one per line, with unset fields shown
     * as "null".
     */
    @Override
    public String toString() {
        return "SocialInfo{" +
                "\nfacebook_access_token=" + facebook_access_token +
                "\ninstagram_access_token=" + instagram_access_token +
                "\nfacebook_id=" + facebook_id +
                "\ninstagram_id=" + instagram_id +
                "\nfull_name=" + full_name +
                "\ngender=" + gender +
                "\ntimezone=" + timezone +
                "\nemail=" + email +
                "\nage_range=" + age_range +
                "\n" +
                '}';
    }
}
