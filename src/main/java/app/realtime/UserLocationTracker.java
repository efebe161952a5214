package app.realtime;

import com.obvovo.data.entity.GeoPoint;

/**
 * Listener types for the positions that wave members share.
 */
public interface UserLocationTracker {

    /**
     * Map-side receiver of member events.
     */
    interface MapListener {
    }

    /**
     * Receives a member's position with its timestamp text. The position is null when the member
     * no longer shares it.
     */
    interface LocationListener {
        void onLocationUpdate(String msisdn, GeoPoint geoPoint, String timestamp);
    }
}
