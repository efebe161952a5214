package listener;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.services.realtime.WaveService;

import app.callback2.LocationListener;
import app.chat.WaveRepository;
import app.di.AppComponent;

/**
 * Receives the device's position while WaveService runs and publishes it under the user's node
 * (users/&lt;id&gt;), where the members of the user's waves follow it.
 */
public class WaveServiceListener implements LocationListener {
    public final WaveService service;

    public WaveServiceListener(WaveService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(double latitude, double longitude, float accuracy, String timeText) {
        WaveRepository firebase = AppComponent.getInstance().getAuthClient();
        firebase.updateLocation(service.waveRepository.getId(), new GeoPoint(latitude, longitude, accuracy), timeText);
    }
}
