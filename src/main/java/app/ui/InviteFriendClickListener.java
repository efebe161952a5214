/*
 * Click handler for rows in the invite-friends list that opens the profile of the user bound to
 * the tapped view through the presenter's navigator model.
 */
package app.ui;

import android.view.View;

import com.obvovo.data.entity.User;

import app.logging.LoggerFactory;
import app.navigator.UserSelectNavigator;
import app.presenter.MeetingPointPresenter;

public class InviteFriendClickListener implements View.OnClickListener {
    public final InviteFriendsFragment owner;

    public InviteFriendClickListener(InviteFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        User entity = (User) owner.getEntityForView(v);
        // Both the entity and the presenter must be present; otherwise nothing opens and only an
        // error is logged.
        if (entity != null && owner.presenter != null) {
            ((UserSelectNavigator) ((MeetingPointPresenter) owner.presenter).model).openUserProfile(entity);
        } else {
            LoggerFactory.getInstance().logError("InviteFriendsViewImpl", "Failed to get entity for view", null);
        }
    }
}
