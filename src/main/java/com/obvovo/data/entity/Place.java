package com.obvovo.data.entity;

import java.io.Serializable;

/**
 * A place from the places API (or built locally for a meeting point with no place record): its
 * id, name, address line and position.
 */
public class Place implements Serializable {
    private final String id;
    private final String name;
    private final String address;
    private final GeoPoint location;

    public Place(String id, String name, String address, GeoPoint location) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.location = location;
    }

    public static Place newCompat(String id, String name, String address, GeoPoint location) {
        return new Place(id, name, address, location);
    }

    public String getIdCompat() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public GeoPoint getLocation() {
        return location;
    }
}
