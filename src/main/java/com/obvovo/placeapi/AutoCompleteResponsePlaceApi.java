/*
 * Autocomplete reply body; the adapter fills predictions from the JSON.
 */
package com.obvovo.placeapi;

import java.util.List;

public class AutoCompleteResponsePlaceApi {
    List<PredictionPlaceApiModel> predictions;

    public List<PredictionPlaceApiModel> getPredictions() {
        return predictions;
    }
}
