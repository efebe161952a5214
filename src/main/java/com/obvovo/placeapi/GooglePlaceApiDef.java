/*
 * Retrofit interface for the autocomplete and detail endpoints; parameters become query values,
 * and each call blocks until it returns the parsed body.
 */
package com.obvovo.placeapi;

import retrofit.http.GET;
import retrofit.http.Query;

public interface GooglePlaceApiDef {
    @GET("/autocomplete/json")
    AutoCompleteResponsePlaceApi autocomplete(@Query("sensor") boolean sensor, @Query("input") String input, @Query("key") String apiKey);

    @GET("/details/json")
    PlaceDetailResponsePlaceApi obtainPlace(@Query("placeid") String placeId, @Query("key") String apiKey);
}
