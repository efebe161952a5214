/*
 * Result callback for a Wave fetch made by ChatPresenter. Success posts WaveStateRunnable with the
 * wave to the main looper, and failure posts ChatErrorRunnable with the error. Both run on the
 * main thread.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveFetchCallback3 implements ResultCallback<Wave> {
    public final ChatPresenter presenter;

    public WaveFetchCallback3(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Wave wave) {
        ChatPresenter chatPresenter = this.presenter;
        new Handler(chatPresenter.getContext().getMainLooper()).post(new WaveStateRunnable(chatPresenter, wave));
    }

    @Override
    public void onFailure(Throwable error) {
        ChatPresenter chatPresenter = this.presenter;
        new Handler(chatPresenter.getContext().getMainLooper()).post(new ChatErrorRunnable(chatPresenter, error));
    }
}
