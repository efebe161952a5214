package app.ui;

import android.view.View;

import app.presenter.ChatPresenter;

public class RetryClickListener implements View.OnClickListener {
  public final ChatFragment owner;

  public RetryClickListener(final ChatFragment owner) {
    this.owner = owner;
  }

  /**
   * Any click asks the chat presenter's service to retry.
   */
  @Override public void onClick(View view) {
    ((ChatPresenter) owner.presenter).service
        .retry();
  }
}
