/*
 * Fills the fragment's avatar view with the user's own profile, built from the stored settings
 * rather than fetched from elsewhere. The settings object is reached through the presenter's
 * chatMigrationHelper.
 */
package app.presenter;

import com.obvovo.data.entity.User;

import app.core.UserSettings;
import app.ui.UnidirectionalFragment;
import app.usecase.ChatMigrationHelper;

public class AvatarUpdateRunnable implements Runnable {

    public final UnidirectionalPresenter presenter;

    public AvatarUpdateRunnable(UnidirectionalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        UnidirectionalFragment fragment = this.presenter.view;
        ChatMigrationHelper migrationHelper = this.presenter.chatMigrationHelper;
        // Build the own user from the stored settings
        User user = new User();
        // The secondary field is cast to UserSettings on each of these four reads; any other type
        // there throws ClassCastException before the view is touched.
        user.setId(((UserSettings)migrationHelper.secondary).getOwnUserId());
        user.setNickname(((UserSettings)migrationHelper.secondary).getNickname());
        user.setMsisdn(((UserSettings)migrationHelper.secondary).getOwnMsisdn());
        user.setPhoto(((UserSettings)migrationHelper.secondary).getPhoto());
        // The timer views are hidden first; loadUser is then called with the freshly built user
        // and a true flag.
        fragment.avatarView.hideTimerViews();
        fragment.avatarView.loadUser(user, true);
    }
}
