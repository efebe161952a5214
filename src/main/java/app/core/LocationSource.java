/*
 * Declares one method that returns a GeoPoint; each implementation decides its source.
 */
package app.core;

import com.obvovo.data.entity.GeoPoint;

public interface LocationSource {
    GeoPoint getLocation();
}
