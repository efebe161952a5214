/*
 * A WaveCallback that ignores both outcomes. The MessageHolder passed to its constructor is
 * discarded.
 */
package app.usecase;

import app.chat.WaveRepository;

public class EmptyCallback implements WaveRepository.WaveCallback {
    public EmptyCallback(MessageHolder messageHolder) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }
}
