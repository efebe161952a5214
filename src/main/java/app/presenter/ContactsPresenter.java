/*
 * Binds a ChooseTheWayItemView to a ChatInfoNavigator through BasePresenter and adds no behaviour
 * of its own.
 */
package app.presenter;

import app.navigator.ChatInfoNavigator;
import app.ui.ChooseTheWayItemView;

public class ContactsPresenter extends BasePresenter<ChooseTheWayItemView, ChatInfoNavigator> {
    public ContactsPresenter(ChooseTheWayItemView chooseTheWayItemView, ChatInfoNavigator chatInfoNavigator) {
        super(chooseTheWayItemView, chatInfoNavigator);
    }
}
