/*
 * Runnable that sends a User carrying only the nickname through updateUser. On status 200 it
 * stores the returned nickname and id in settings, passes the id to the logger and reports the
 * user.
 */
package app.usecase;

import com.obvovo.data.entity.User;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

public class RegisterUserTask implements Runnable {

    public final String nickname;
    public final ResultCallback callback;

    public final UseCaseBundle owner;
    public RegisterUserTask(UseCaseBundle owner, String nickname, ResultCallback callback) {
        this.owner = owner;
        this.nickname = nickname;
        this.callback = callback;
    }

    @Override
    public void run() {
        final User user = new User();
        user.setNickname(nickname);
        ValueHolder<User> response = owner.userSession.updateUser(user);
        if (response != null && response.getFlags() == 200) {
            // The nickname stored comes from the response, not from the nickname field.
            owner.settings.setNickname(response.value.getNickname());
            final long id = response.value.safeId();
            owner.settings.setOwnUserId(id);
            owner.logger.track(id);
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
