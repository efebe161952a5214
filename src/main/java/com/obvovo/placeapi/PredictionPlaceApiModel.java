/*
 * One autocomplete suggestion: display text and place id, copied into a GooglePlace.
 */
package com.obvovo.placeapi;

public class PredictionPlaceApiModel {
    private String description;
    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }
}
