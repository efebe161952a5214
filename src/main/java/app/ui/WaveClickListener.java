/*
 * Click handler that opens the wave share screen for the wave currently held by the chat
 * fragment's presenter.
 */
package app.ui;

import android.view.View;

import app.presenter.ChatPresenter;

public class WaveClickListener implements View.OnClickListener {
    public final ChatFragment owner;

    public WaveClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ChatPresenter presenter = (ChatPresenter) owner.presenter;
        presenter.model.showWaveShare(presenter.wave);
    }
}
