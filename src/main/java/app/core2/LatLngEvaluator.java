/*
 * Serves as a TypeEvaluator for animating LatLng values. evaluate converts both ends to radians
 * and finds their angular distance with the haversine form. It then blends the two unit vectors
 * with spherical-linear weights and converts the result back to degrees.
 */
package app.core2;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * Interpolates between two {@link LatLng} positions along the great circle that joins them.
 */
public class LatLngEvaluator implements TypeEvaluator {

    public final Projection projection;

    public LatLngEvaluator(@SuppressWarnings("unused") FileHelper factory, Projection projection) {
        this.projection = projection;
    }

    @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
        LatLng fromLatLng = (LatLng) startValue;
        final LatLng toLatLng = (LatLng) endValue;

        double fromLat = Math.toRadians(fromLatLng.latitude);
        double fromLng = Math.toRadians(fromLatLng.longitude);
        double toLat = Math.toRadians(toLatLng.latitude);
        double toLng = Math.toRadians(toLatLng.longitude);
        double cosFromLat = Math.cos(fromLat);
        double cosToLat = Math.cos(toLat);

        // Angular distance between both points
        double angle = Math.asin(Math.sqrt(Math.pow(Math.sin((fromLng - toLng) / 2.0), 2.0)
                * (cosToLat * cosFromLat) + Math.pow(Math.sin((fromLat - toLat) / 2.0), 2.0))) * 2.0;
        // If sin of the angle is below 1e-6, the points coincide or are antipodal and the weights
        // would divide by almost zero. In that case the start value is returned unchanged.
        double sinAngle = Math.sin(angle);

        if (!(sinAngle < 1e-06)) {
            // Example: from (0,0) to (0,90) the angle is pi/2 and sinAngle is 1. At fraction 0.5
            // both weights are sin(pi/4), about 0.707, giving x about 0.707, y about 0.707 and z
            // 0, so the result is lat 0, lng 45.
            double fromWeight = Math.sin((1.0F - fraction) * angle) / sinAngle;
            double toWeight = Math.sin(fraction * angle) / sinAngle;

            double x = cosFromLat * fromWeight * Math.cos(fromLng) + cosToLat * toWeight * Math.cos(toLng);
            double y = cosFromLat * fromWeight * Math.sin(fromLng) + cosToLat * toWeight * Math.sin(toLng);
            double z = Math.sin(fromLat) * fromWeight + Math.sin(toLat) * toWeight;

            double lat = Math.atan2(z, Math.sqrt(y * y + x * x));
            double lng = Math.atan2(y, x);
            fromLatLng = new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        return fromLatLng;
    }
}
