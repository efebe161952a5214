/*
 * Map-screen step for MapPresenter, posted as a Runnable, with the type choosing the job. Type 0
 * refreshes ETAs for the selected members and the selected meeting point, and type 1 sends a
 * wake-up. Type 2 sets the bottom panel's slide from its collapsed state, and type 3 pushes the
 * presenter's wave into the panel. Any other type fits the camera around all markers.
 */
package app.presenter;

import app.core2.CameraHelper;
import app.core2.FileHelper;
import app.ui.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Objects;

public final class WaveMapTask implements Runnable {
    public final int type;
    public final MapPresenter presenter;

    public WaveMapTask(MapPresenter mapPresenter, int i) {
        this.type = i;
        this.presenter = mapPresenter;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MapPresenter mapPresenter = this.presenter;
                Intrinsics.checkNotNullParameter(mapPresenter, "this$0");
                mapPresenter.etaUpdating = false;
                if (!mapPresenter.selectedMsisdns.isEmpty()) {
                    // Looks up each selected msisdn in the marker map and passes it to
                    // requestEtaFor with its marker, which is null if no marker has that key.
                    for (String msisdn : mapPresenter.selectedMsisdns) {
                        Marker marker = mapPresenter.markerManager.markers.get(msisdn);
                        Intrinsics.checkNotNullExpressionValue(msisdn, "msisdn");
                        mapPresenter.requestEtaFor(marker, msisdn);
                    }
                }
                Marker marker2 = mapPresenter.markerManager.meetingPointMarker;
                // The meeting point's ETA is requested only when that marker exists and
                // markerSelected is set.
                if (marker2 != null && mapPresenter.markerSelected) {
                    mapPresenter.requestEta(marker2);
                    return;
                }
                return;
            case 1:
                MapPresenter mapPresenter2 = this.presenter;
                Intrinsics.checkNotNullParameter(mapPresenter2, "this$0");
                mapPresenter2.sendWakeUp();
                return;
            case 2:
                BasePresenter basePresenter = this.presenter;
                Intrinsics.checkNotNullParameter(basePresenter, "this$0");
                if (((MapFragment) basePresenter.view).isPanelCollapsed()) {
                    ((MapFragment) basePresenter.view).applyPanelSlide(0.0f);
                    return;
                } else {
                    ((MapFragment) basePresenter.view).applyPanelSlide(1.0f);
                    return;
                }
            case 3:
                MapPresenter mapPresenter3 = this.presenter;
                Intrinsics.checkNotNullParameter(mapPresenter3, "this$0");
                mapPresenter3.view.mapPanel.setWave(mapPresenter3.wave);
                return;
            default:
                MapPresenter mapPresenter4 = this.presenter;
                Intrinsics.checkNotNullParameter(mapPresenter4, "this$0");
                CameraHelper cameraController = mapPresenter4.cameraController;
                GoogleMap map = mapPresenter4.map;
                FileHelper markerManager = mapPresenter4.markerManager;
                Objects.requireNonNull(markerManager);
                // All member markers plus the extra marker, if any
                ArrayList arrayList = new ArrayList();
                // Copies values() into a new list so the meeting point can be appended without
                // changing the marker map.
                arrayList.addAll(markerManager.markers.values());
                Marker marker3 = markerManager.meetingPointMarker;
                if (marker3 != null) {
                    arrayList.add(marker3);
                }
                // For example, three member markers plus a meeting point give four markers to
                // frame.
                cameraController.fitMarkers(map, arrayList, mapPresenter4.view.isPanelCollapsed());
                return;
        }
    }
}
