/*
 * Moves a Google map camera so that every given marker fits on screen, with padding taken from
 * panel dimension resources plus 25dp. An empty list leaves the camera untouched.
 */
package app.core2;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.obvovo.R;

import app.core.DisplayHelper;

import java.util.ArrayList;

public class CameraHelper {

    public final Context context;

    public final DisplayHelper densityConverter;

    public void fitMarkers(GoogleMap googleMap, ArrayList<Marker> markers, boolean fullPanel) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        // Stays false for an empty list, because LatLngBounds.Builder.build throws when nothing
        // was included.
        boolean updateNeeded = false;
        for (Marker marker : markers)
        {
            builder.include(marker.getPosition());
            updateNeeded = true;
        }

        if (updateNeeded) {
            LatLngBounds bounds = builder.build();
            CameraUpdate cu;
            float padding = context.getResources().getDimension(R.dimen.expanded_panel_visible_part);

            if (fullPanel) {
                padding += densityConverter.dpToPixels(25);
            } else {
                // Uses half the hidden panel height: an expanded size of 400px and a visible part
                // of 100px give (400 - 100) / 2 = 150px, before 25dp is added.
                padding = (context.getResources().getDimension(R.dimen.expanded_panel_size) - padding) / 2;
                padding += densityConverter.dpToPixels(25);
            }

            try {
                cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) padding);
            } catch (IllegalStateException e) {
                cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) densityConverter.dpToPixels((60)));
            }

            try {
                // Animates over 1200 ms with no callback; an IllegalStateException is swallowed
                // and the camera stays where it is.
                googleMap.animateCamera(cu, 1200, null);
            } catch (IllegalStateException e1) { }
        }
    }

    public CameraHelper(Context context, DisplayHelper densityConverter) {
        this.context = context;
        this.densityConverter = densityConverter;
    }
}
