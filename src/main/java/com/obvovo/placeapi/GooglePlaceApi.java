/*
 * Wraps the Google Places web service. autocomplete turns typed text into GooglePlace entries with
 * a description and place id, and obtainPlacePoint turns a place id into a LatLng2. Each call
 * builds a fresh Retrofit adapter over OkHttp and sends the stored key as a query value. Neither
 * method throws: a null reply is reported through ErrorReporter as a likely quota problem, and any
 * exception is logged, leaving an empty list or null.
 */
package com.obvovo.placeapi;

import com.squareup.okhttp.OkHttpClient;
import com.obvovo.model.LatLng2;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class GooglePlaceApi {
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private final static String TAG = "GooglePlaceApi";

    private final String apiKey;

    public GooglePlaceApi(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Built anew on every request, so nothing is shared between calls.
     */
    private GooglePlaceApiDef buildRestApi() {
        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(PLACES_API_BASE)
                .setClient(new OkClient(new OkHttpClient()))
                .build();
        return retrofit.create(GooglePlaceApiDef.class);
    }

    public List<GooglePlace> autocomplete(String input) {
        List<GooglePlace> places = new ArrayList<>();
        try {
            // A null input returns the empty list. The query value is encoded by the adapter.
            if (input == null) {
                return places;
            }

            // The sensor flag is always sent as false.
            AutoCompleteResponsePlaceApi answer = buildRestApi().autocomplete(false, input, apiKey);
            if (answer == null) {
                places = new ArrayList<>();
                ErrorReporter.report("Google Places API has probably exceeded the quota", "", new Exception(), TAG);
            } else {
                // If the reply has no predictions list, this loop throws and the catch returns
                // places as it stands, here empty.
                for (PredictionPlaceApiModel prediction : answer.getPredictions()) {
                    GooglePlace place = new GooglePlace();
                    place.setName(prediction.getDescription());
                    place.setGooglePlaceId(prediction.getPlace_id());

                    places.add(place);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error autocomplete", e);
        }
        return places;
    }

    public LatLng2 obtainPlacePoint(String placeId) {
        LatLng2 point = null;
        try {
            PlaceDetailResponsePlaceApi answer = buildRestApi().obtainPlace(placeId, apiKey);

            if (answer == null) {
                ErrorReporter.report("Google Places API has probably exceeded the quota", "", new Exception(), TAG);
            } else {
                // A missing result, geometry or location throws here, and the method returns null.
                GeoPointPlaceApiModel geoPoint = answer.getResult().getGeometry().getLocation();

                point = new LatLng2(geoPoint.getLat(), geoPoint.getLng());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error obtain pos", e);
        }
        return point;
    }
}
