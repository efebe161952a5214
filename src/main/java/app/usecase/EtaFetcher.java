/*
 * Requests a route ETA between two points on a new background thread. On a 200 status it stamps
 * the result with the msisdn, the wave id and the clock's current time, saves it through the same
 * EtaStore and reports it to the callback. Any other status goes to onFailure as a WaveErrors
 * carrying that status.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.EtaStore;
import app.core.WaveFormatter;
import com.obvovo.data.entity.ETA;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class EtaFetcher {

    public WaveFormatter clock;
    public EtaStore api;

    public EtaFetcher(EtaStore api, WaveFormatter clock) {
        this.api = api;
        this.clock = clock;
    }

    public final void fetchEta(
            final GeoPoint origin,
            final GeoPoint destination,
            final String mode,
            final String msisdn,
            final long waveId,
            final ResultCallback<ETA> callback
    ) {

        // Each call starts its own thread, so the callback runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ValueHolder<ETA> res = api.requestRoute(origin, destination, mode);

                if (res == null || res.getFlags() != 200) {
                    callback.onFailure(new WaveErrors(res.getFlags()));
                    return;
                }

                ETA value = res.value;

                value.setMsisdn(msisdn);
                value.setWaveId(waveId);
                value.setTimestamp(clock.currentTimeMillis());

                api.saveEta(value);
                callback.onSuccess(value);
            }
        }).start();

    }
}
