package app.presenter;

import app.navigator.ChatInfoNavigator;
import app.ui.ChooseTheWayFragment;

/**
 * Binds a ChooseTheWayFragment to a ChatInfoNavigator through BasePresenter and adds no behaviour
 * of its own.
 */
public class WaveDetailsPresenter extends BasePresenter<ChooseTheWayFragment, ChatInfoNavigator> {
    public WaveDetailsPresenter(ChooseTheWayFragment chooseTheWayFragment, ChatInfoNavigator chatInfoNavigator) {
        super(chooseTheWayFragment, chatInfoNavigator);
    }
}
