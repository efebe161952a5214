/*
 * Location screen contract: address, wave picking and sharing, nearby users, geo points, loading
 * and error states.
 */
package app.navigator;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import java.util.List;

public interface LocationNavigator extends BaseNavigator {

    void showAddress(String address);

    void showWavePicker(Wave wave);

    void showWaveLocationShared(long id, String name, int avatarRes, long time, Wave wave, boolean webView);

    void showWaveLocation(Wave wave, GeoPoint geoPoint);

    void showUsersNearby(List<User> users);

    void showLocationLoading();

    void showLocationUsers(List<User> city);

    void showLocationError();

    void showGeoPoint(GeoPoint geoPoint);
}
