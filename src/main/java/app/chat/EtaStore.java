/*
 * Declares local ETA lookup and saving by wave id or msisdn, plus remote route requests.
 */
package app.chat;

import com.obvovo.data.entity.ETA;
import com.obvovo.data.entity.GeoPoint;

import network.ValueHolder;

public interface EtaStore {
    ETA getEtaByWaveId(long waveId);
    ValueHolder requestRoute(GeoPoint src, GeoPoint dst, String mode);

    void saveEta(ETA eta);
    ETA getEtaByMsisdn(String msisdn);
}
