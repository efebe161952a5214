/*
 * Holds a read-only country record with an id, a name and a country code, each reachable only
 * through its getter.
 */
package com.obvovo.datasource.api.response;

public class CountryApi {

    private String id;
    private String name;
    private String country_code;

    public String getCountry_code() {
        return country_code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
