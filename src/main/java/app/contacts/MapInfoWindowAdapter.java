/*
 * Builds the info window view for each map marker: the title as given, and the snippet either raw
 * for the marker whose id matches selectedMarkerId or passed through normalizeText for all others.
 * Because getInfoWindow never returns null, the map uses this view as the whole window and does
 * not fall back to getInfoContents.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obvovo.R;

import app.core.WaveFormatter;
import app.logging.Logger2;

/**
 * Custom info window adapter for map markers.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    public final Context context;
    public final Logger2 mapHelper;
    public final WaveFormatter textFormatter;
    /**
     * Null means no marker is selected; equals against null is false, so every snippet is then
     * normalised.
     */
    public String selectedMarkerId;

    public MapInfoWindowAdapter(Context context,
                                WaveFormatter textFormatter,
                                Logger2 mapHelper) {
        this.context = context;
        this.textFormatter = textFormatter;
        this.mapHelper = mapHelper;
    }

    public final View buildInfoWindow(@NonNull Marker marker) {
        // Inflated with no parent, so the root keeps no layout params from a container.
        View view = LayoutInflater.from(context).inflate(
                R.layout.marker_info_window, null, false);

        TextView title = view.findViewById(R.id.tvTitle);
        TextView subtitle = view.findViewById(R.id.tvSubtitle);

        title.setText(marker.getTitle());

        // Only the selected marker shows its snippet unchanged.
        if (marker.getId().equals(selectedMarkerId)) {
            subtitle.setText(marker.getSnippet());
        } else {
            subtitle.setText(textFormatter.normalizeText(marker.getSnippet()));
        }

        return view;
    }

    @Nullable
    @Override
    public View getInfoContents(@NonNull Marker marker) {
        return buildInfoWindow(marker);
    }

    @Nullable
    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        return buildInfoWindow(marker);
    }
}
