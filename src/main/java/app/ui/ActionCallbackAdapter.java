/*
 * Forwards MeetingPointPresenter's onAction callback to EditGroupMembersFragment, whose
 * updateAlphabet method is called in response.
 */
package app.ui;

import app.presenter.MeetingPointPresenter;

public class ActionCallbackAdapter implements MeetingPointPresenter.ActionCallback {
  public final EditGroupMembersFragment presenter;

  public ActionCallbackAdapter(EditGroupMembersFragment presenter) {
    this.presenter = presenter;
  }

  @Override public void onAction() {
    presenter.updateAlphabet();
  }
}
