/*
 * Holds the WaveDataSource through which CreateMeetingPointTask sends meeting points and saves
 * waves.
 */
package app.usecase;

import app.chat.WaveDataSource;

public class WaveMeetingService {

    public final WaveDataSource repository;

    public WaveMeetingService(WaveDataSource repository) {
        this.repository = repository;
    }
}
