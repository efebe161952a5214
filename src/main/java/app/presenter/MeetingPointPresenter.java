/*
 * Links a SearchFragment view, a UserSelectNavigator model and a StoreHolder; adapter is not set
 * by the constructor and stays null until assigned.
 */
package app.presenter;

import app.contacts.NonWaveContactsAdapter;
import app.navigator.UserSelectNavigator;
import app.ui.SearchFragment;
import app.usecase.StoreHolder;

public class MeetingPointPresenter extends BasePresenter<SearchFragment, UserSelectNavigator> {

    public NonWaveContactsAdapter adapter;
    public StoreHolder useCase;

    public MeetingPointPresenter(SearchFragment view, UserSelectNavigator model, StoreHolder useCase) {
        super(view, model);
        this.useCase = useCase;
    }

    public interface ActionCallback {
        void onAction();
    }

}
