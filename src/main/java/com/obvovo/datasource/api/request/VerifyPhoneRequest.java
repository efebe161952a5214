/*
 * Carries a country, a raw phone number and an installation id, plus a force flag.
 */
package com.obvovo.datasource.api.request;

public class VerifyPhoneRequest {

    private String country;
    private String raw_phone_number;
    private String installation_id;
    private boolean force;

    public VerifyPhoneRequest(String country, String raw_phone_number, String installation_id, boolean force) {
        this.country = country;
        this.raw_phone_number = raw_phone_number;
        this.installation_id = installation_id;
        this.force = force;
    }

    /**
     * Leaves force at its default of false; only the four-argument constructor can set it.
     */
    public VerifyPhoneRequest(String country, String raw_phone_number, String installation_id) {
        this.country = country;
        this.raw_phone_number = raw_phone_number;
        this.installation_id = installation_id;
    }
}
