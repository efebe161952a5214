/*
 * Stores and reads ETA records through EtaDB and requests routes over HTTP through ApiClient2;
 * route results are returned raw and are not saved.
 */
package app.chat;

import com.obvovo.data.entity.DB.EtaDB;
import com.obvovo.data.entity.ETA;
import com.obvovo.data.entity.GeoPoint;

import java.util.Locale;

import network.ApiClient2;
import network.ValueHolder;

public class EtaStoreImpl implements EtaStore {

    public final ApiClient2<ETA> apiClient;
    public final EtaDB etaDb;

    public EtaStoreImpl(ApiClient2<ETA> apiClient, EtaDB etaDb) {
        this.apiClient = apiClient;
        this.etaDb = etaDb;
    }

    @Override
    public ETA getEtaByWaveId(long waveId) {
        return etaDb.getByWaveId(waveId);
    }

    @Override
    public void saveEta(ETA eta) {
        etaDb.save(eta);
    }

    @Override
    public ValueHolder requestRoute(GeoPoint src, GeoPoint dst, String mode) {
        // Locale.US keeps the decimal separator a dot, %f prints six decimals, and longitude comes
        // first. For example, mode "driving" from lat 40, lon -3.5 gives a path starting
        // "/route/v1/driving/-3.500000,40.000000;".
        String url = new StringBuilder("https://osrm.service.example").
                append(String.format(Locale.US,
                        "/route/v1/%s/%f,%f;%f,%f?overview=full&geometries=polyline",
                        mode,
                        src.getLongitude(), src.getLatitude(),
                        dst.getLongitude(), dst.getLatitude()
                )).toString();

        return apiClient.getRaw(url);
    }

    @Override
    public ETA getEtaByMsisdn(String msisdn) {
        return etaDb.getByMsisdn(msisdn);
    }
}
