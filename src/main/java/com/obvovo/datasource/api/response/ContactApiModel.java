/*
 * Gives a read-only view of a contact: ids, phone, photo, status, last known location and the
 * phone-book entries linked to it.
 */
package com.obvovo.datasource.api.response;

import com.obvovo.data.entity.GeoPoint;

import java.util.List;

public class ContactApiModel {

    private String id;
    private String msisdn;
    private String photo;
    private String status_message;
    private String nickname;
    /**
     * The location and its update time are stored apart, and the time stays an unparsed string.
     */
    private GeoPoint last_location;
    private List<PhoneContactApi> agenda_contacts;
    private String last_location_update_at;
    /**
     * Unlike the other strings, which start null, country starts as an empty string, so getCountry
     * returns an empty string rather than null when nothing fills it.
     */
    private String country = "";

    public String getId() {
        return id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStatus_message() {
        return status_message;
    }

    public String getNickname() {
        return nickname;
    }

    public GeoPoint getLast_location() {
        return last_location;
    }

    public List<PhoneContactApi> getAgenda_contacts() {
        return agenda_contacts;
    }

    public String getLast_location_update_at() {
        return last_location_update_at;
    }

    public String getCountry() {
        return country;
    }

}
