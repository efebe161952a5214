/*
 * Loads a saved avatar file into the profile presenter. The path is turned into a file Uri,
 * decoded to a Bitmap through the content resolver, stored on the presenter and then drawn through
 * postAvatarUpdate.
 */
package app.presenter

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import app.core2.FileUris
import app.navigator.BaseNavigatorActivity
import java.io.File

class LoadAvatarAction(private val profilePresenter: ProfilePresenter4) : (String?) -> Unit {
    override fun invoke(path: String?) {
        if (path != null) {
            try {
                val avatarUri: Uri = FileUris.getFileUri(
                    (profilePresenter.model as BaseNavigatorActivity).applicationContext,
                    File(path)
                )
                val avatarBitmap: Bitmap = MediaStore.Images.Media.getBitmap(
                    (profilePresenter.model as BaseNavigatorActivity).applicationContext.getContentResolver(),
                    avatarUri
                )
                // Both fields are set only after decoding succeeds, so a failure keeps the
                // previous avatar and is only logged as a warning.
                profilePresenter.avatarUri = avatarUri
                profilePresenter.avatarBitmap = avatarBitmap
                // Passing false leaves the loading animation as it is.
                ProfilePresenter4.postAvatarUpdate(profilePresenter, false)
            } catch (e: Exception) {
                profilePresenter.settings.warn("ProfilePresenter", "Error loading profile avatar $path", e)
            }
        } else {
            profilePresenter.settings.trace("ProfilePresenter", "No avatar found for profile")
        }
    }
}
