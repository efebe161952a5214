package app.presenter;

import app.navigator.MediaNavigator;
import app.ui.CreateGroupView;
import app.usecase.UserService;

/**
 * Presenter for a create-group view with a media navigator. It holds a UserService in cache and
 * two public long time fields, which stay 0 until set.
 */
public class TimedPresenter extends BasePresenter<CreateGroupView, MediaNavigator> {

    public long startTime;

    public long endTime;

    public UserService cache;

    public TimedPresenter(CreateGroupView view, MediaNavigator model, UserService cache) {
        super(view, model);
        this.cache = cache;
    }
}
