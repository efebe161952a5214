package app.ui;

import android.view.View;

import app.presenter.ChatPresenter;

public class RetryClickListener implements View.OnClickListener {
  public final ChatFragment owner;

  public RetryClickListener(final ChatFragment owner) {
    this.owner = owner;
  }

  /**
   * Any click takes the user back to the main screen.
   */
  @Override public void onClick(View view) {
    ((ChatPresenter) owner.presenter).model.showGroupLoading();
  }
}
