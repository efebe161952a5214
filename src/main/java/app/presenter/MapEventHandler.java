/*
 * Routes map gestures and location updates into MapPresenter. Any click, long click or user-driven
 * camera move turns off autoFollow and clears selectedMsisdn, while location updates move markers
 * through updateUserPosition.
 */
package app.presenter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;

import java.util.Objects;

import app.core2.RotationSensorTracker;
import app.realtime.UserLocationTracker;
import app.usecase.WaveRepositories;

public final class MapEventHandler implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener, UserLocationTracker.MapListener, UserLocationTracker.LocationListener,
        RotationSensorTracker.Host {

    public final MapPresenter presenter;

    /**
     * Every update moves the sender's marker. When the sender is the own user, the DEFAULT_ID
     * member is also placed 0.01 higher in latitude and longitude with the same radius and a fresh
     * label: own at 52.0, 13.0 puts that member at 52.01, 13.01. The wave must be set then, or
     * requireNonNull throws.
     */
    @Override
    public void onLocationUpdate(String msisdn, GeoPoint geoPoint, String timestamp) {
        MapPresenter mapPresenter = this.presenter;
        mapPresenter.updateUserPosition(msisdn, geoPoint, timestamp);
        if (Objects.equals(msisdn, mapPresenter.getOwnMsisdn())) {
            Wave wave = mapPresenter.wave;
            Objects.requireNonNull(wave);
            boolean noMember = true;
            Number id = WaveRepositories.DEFAULT_ID;
            WaveMember waveMember = wave.getWaveMember(id.longValue());
            if (waveMember != null && waveMember.getUser() != null) {
                noMember = false;
            }
            if (!noMember) {
                String memberMsisdn = waveMember.getUser().getMsisdn();
                mapPresenter.updateUserPosition(memberMsisdn, new GeoPoint(geoPoint.getLatitude() + 0.01d, geoPoint.getLongitude() + 0.01d, geoPoint.getRadius()), mapPresenter.durationFormatter.currentLabel());
            }
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        MapPresenter mapPresenter = this.presenter;
        // Reason 1 is the map library's gesture reason, so only a user's drag or pinch stops
        // following; camera moves started by the app keep autoFollow.
        if (reason == 1) {
            mapPresenter.autoFollow = false;
            mapPresenter.selectedMsisdn = null;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        MapPresenter mapPresenter = this.presenter;
        mapPresenter.autoFollow = false;
        mapPresenter.selectedMsisdn = null;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        MapPresenter mapPresenter = this.presenter;
        mapPresenter.autoFollow = false;
        mapPresenter.selectedMsisdn = null;
        // A long press also sets the meeting point at the pressed location, with the string
        // "EMPTY" as the first argument.
        mapPresenter.setMeetingPoint("EMPTY", latLng);
    }

    public MapEventHandler(MapPresenter mapPresenter, int kind) {
        this.presenter = mapPresenter;
    }
}
