// Stand-in for Google Maps (com.google.android.gms:play-services-maps is not served, and its
// renderer needs Google Play services). Only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
