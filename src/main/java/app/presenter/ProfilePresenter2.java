/*
 * Presenter that pairs a ProfileNonWaveUserView with a GpsNavigator and keeps the shown user and a
 * MessageSender for other code to use.
 */
package app.presenter;

import com.obvovo.data.entity.User;

import app.core2.MessageSender;
import app.navigator.GpsNavigator;
import app.ui.ProfileNonWaveUserView;

public class ProfilePresenter2 extends BasePresenter<ProfileNonWaveUserView, GpsNavigator>  {
    public MessageSender router;
    public User user;


    public ProfilePresenter2(ProfileNonWaveUserView view, GpsNavigator model, MessageSender router) {
        super(view, model);
        this.router = router;
    }
}
