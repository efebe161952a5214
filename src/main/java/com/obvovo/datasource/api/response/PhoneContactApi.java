/*
 * Holds one phone-book entry and keeps the raw phone number and the msisdn side by side, with no
 * conversion between them.
 */
package com.obvovo.datasource.api.response;

public class PhoneContactApi {

    private String id;
    private String raw_phone_number;
    private String msisdn;
    private String first_name;
    private String last_name;

    public String getId() {
        return id;
    }

    public String getRaw_phone_number() {
        return raw_phone_number;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }
}
