/*
 * Holds a WaveRepository. EmptyCallback takes a MessageHolder but does not keep it.
 */
package app.usecase;

import app.chat.WaveRepository;

public class MessageHolder {
    public WaveRepository waveRepository;

    public MessageHolder(WaveRepository waveRepository) {
        this.waveRepository = waveRepository;
    }
}
