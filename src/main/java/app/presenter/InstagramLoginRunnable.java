/*
 * Applies an InstagramInfo reply: hides progress, opens the crop screen for the profile picture
 * and, unless instagramRequested is set, saves the account details on a new thread.
 */
package app.presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.obvovo.data.entity.request.InstagramInfo;
import com.obvovo.data.entity.request.SocialInfo;

import app.navigator.ImagePickerActivity;
import app.usecase.SocialInfoService;
import app.usecase.UpdateSocialInfoTask;

public class InstagramLoginRunnable implements Runnable {

    public final InstagramLoginCallback callback;
    public final InstagramInfo info;

    public InstagramLoginRunnable(InstagramLoginCallback callback, InstagramInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        // With no user the reply is ignored and the progress indicator stays shown.
        if (info.getUser() != null) {
            SignupPresenter presenter = callback.presenter;
            String profilePicture = info.getUser().getProfilePicture();
            presenter.view.hideProgress();
            presenter.actionType = 1;
            if (!TextUtils.isEmpty(profilePicture)) {
                Uri uri = Uri.parse(profilePicture);
                ((ImagePickerActivity) presenter.model).startImageCrop(uri);
            }
            if (!callback.presenter.instagramRequested) {
                InstagramInfo result = info;
                SocialInfoService service = callback.presenter.socialInfoService;
                // This local info is the new SocialInfo and shadows the field; result holds the
                // received InstagramInfo.
                SocialInfo info = new SocialInfo(result.getUser().getId(), result.getAccess_token(), result.getUser().getFull_name());
                new Thread(new UpdateSocialInfoTask(service, info)).start();
            }
        }
    }

}
