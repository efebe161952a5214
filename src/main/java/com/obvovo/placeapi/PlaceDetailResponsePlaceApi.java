/*
 * Top-level detail reply; result leads to geometry and location.
 */
package com.obvovo.placeapi;

public class PlaceDetailResponsePlaceApi {
    private PlaceDetailApiModel result;

    public PlaceDetailApiModel getResult() {
        return result;
    }
}
