package app.core2;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obvovo.data.entity.GeoPoint;

import app.core.LocationSource;

/**
 * Returns the device's last known location from the GPS, network or passive provider,
 * or a point at (0, 0) when none is available or location access is denied.
 */
public class LastKnownLocationProvider implements LocationSource {

    public Context context;

    public LastKnownLocationProvider(Context context) {
        this.context = context;
    }

    @Override
    public GeoPoint getLocation() {
        // Point (0, 0) with accuracy 0 is returned when no provider has a fix or access is denied.
        GeoPoint point = new GeoPoint(0D, 0D, 0f);

        Location lastKnown = null;
        // Without location permission getLastKnownLocation throws SecurityException; it is caught
        // and the default point is returned.
        try {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Providers are tried GPS, then network, then passive. The first non-null fix wins,
            // whatever its age.
            lastKnown = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnown == null) lastKnown = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnown == null) lastKnown = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastKnown != null)
                point = new GeoPoint(lastKnown.getLatitude(), lastKnown.getLongitude(), (float) lastKnown.getAccuracy());
        } catch (SecurityException e) {
        }

        return point;
    }
}
