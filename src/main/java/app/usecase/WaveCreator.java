/*
 * Sets the meeting point of an existing wave on a background thread. A 200 or 201 reply saves the
 * returned wave locally before onSuccess is called; other codes go to onFailure. Unlike the task
 * classes, it does not push a local meeting point first.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.WaveDataSource;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.MeetingPoint;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class WaveCreator {
    public final WaveDataSource waveService;

    public WaveCreator(WaveDataSource waveService) {
        this.waveService = waveService;
    }

    public void createWave(long waveId, MeetingPoint meetingPoint, ResultCallback<Wave> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ValueHolder response = waveService.setMeetingPoint(waveId, meetingPoint);
                if (response.getFlags() == 201 || response.getFlags() == 200) {
                    waveService.saveWave((Wave) response.value);
                    callback.onSuccess((Wave) response.value);
                } else {
                    callback.onFailure(new WaveErrors(response.getFlags()));
                }
            }
        }).start();
    }
}
