/*
 * Shared state for contact uploads: the repositories, the callback that receives the result, and a
 * busy flag that UploadRunnable clears under this object's lock when an upload ends.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.UserRepository;
import app.core.UserSettings;
import com.obvovo.data.entity.User;

import java.util.List;

public class UploadCoordinator {

    public UserRepository userRepository;
    public UserSettings settings;
    public Boolean busy = false;

    public ResultCallback<List<User>> callback;
    public UploadCoordinator(UserRepository userRepository, UserSettings settings) {
        this.userRepository = userRepository;
        this.settings = settings;
    }
}
