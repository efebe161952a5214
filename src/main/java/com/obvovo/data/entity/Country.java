/*
 * Holds a country's string id, numeric code and name, and sorts by name through compareTo.
 */
package com.obvovo.data.entity;

public class Country implements BaseEntity, Comparable<Country> {
    private int country_code;
    private String name, id;

    public Country(String id, int country_code, String name) {
        this.id = id;
        this.country_code = country_code;
        this.name = name;
    }

    public int getCountryCode() {
        return country_code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCountryCode(int country_code) {
        this.country_code = country_code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Country{\n" +
                "country_code=" + country_code + "\n" +
                "name=" + name + "\n" +
                "id=" + id + "\n" +
                "}";
    }

    @Override
    public int compareTo(Country o) {
        // String.compareTo is case-sensitive and compares UTF-16 code units, so uppercase names
        // come before lowercase ones, and accented letters come after plain ASCII ones.
        return getName().compareTo(o.getName());
    }
}
