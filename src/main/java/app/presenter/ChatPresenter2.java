/*
 * Binds a spread-the-word fragment and a contact navigator to BasePresenter. It also keeps a
 * MessageSender, in the field named navigator, for callers to use.
 */
package app.presenter;

import app.core2.MessageSender;
import app.navigator.ContactNavigator;
import app.ui.SpreadTheWordFragment;

public class ChatPresenter2 extends BasePresenter<SpreadTheWordFragment, ContactNavigator> {

  public MessageSender navigator;

  public ChatPresenter2(SpreadTheWordFragment view, ContactNavigator model, MessageSender navigator) {
    super(view, model);
    this.navigator = navigator;
  }
}
