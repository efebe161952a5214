/*
 * Runnable whose session work goes through the owner's UserSessionRepository and whose photo
 * update goes to UserSettings, held as userRepo, all on the caller's thread.
 */
package app.usecase;

import com.obvovo.data.entity.User;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

/**
 * Uploads avatar bytes. On 200 it passes the same bytes to saveAvatarLocally, stores the returned photo
 * and reports the user.
 */
public class UpdatePhotoTask implements Runnable {

    public final byte[] photo;
    public final ResultCallback callback;
    public final UserSession owner;

    public UpdatePhotoTask(UserSession owner, byte[] photo, ResultCallback callback) {
        this.owner = owner;
        this.photo = photo;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<User> response = owner.session.uploadAvatar(photo);
        if (response != null && response.getFlags() == 200) {
            // Local saving happens only after the upload succeeds, so a failed upload leaves the
            // stored avatar and photo as they were.
            owner.session.saveAvatarLocally(photo);
            owner.userRepo.setPhoto(response.value.getPhoto());
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
