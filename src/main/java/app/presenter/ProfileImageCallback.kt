/*
 * Handles the result of a profile image upload. On success, on the calling thread, it stores the
 * uri and bitmap on the presenter, posts an avatar update and marks the walkthrough; the returned
 * User is unused. On failure it rebinds the profile and reports error_loading_images on the main
 * thread.
 */
package app.presenter

import android.graphics.Bitmap
import android.net.Uri
import app.callback.ResultCallback
import app.core2.MainThreadExecutor
import com.obvovo.R
import com.obvovo.data.entity.User

class ProfileImageCallback(
    private val presenter: ProfilePresenter4,
    private val imageUri: Uri,
    private val bitmap: Bitmap
) : ResultCallback<User> {
    override fun onSuccess(o: User) {
        presenter.avatarUri = imageUri
        presenter.avatarBitmap = bitmap
        ProfilePresenter4.postAvatarUpdate(presenter, true)
        presenter.sessionStore.markWalkthroughAfterRegister()
    }

    override fun onFailure(throwable: Throwable) {
        MainThreadExecutor.post2 {
            presenter.bindUserProfile()
            ProfilePresenter4.handleError(presenter, throwable, R.string.error_loading_images)
        }
    }
}
