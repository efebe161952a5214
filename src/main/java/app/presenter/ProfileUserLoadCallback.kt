/*
 * Handles the result of a user load, always on the main thread. On success it hides progress,
 * shows the nickname, resets the name editor and increments the meeting point changed count. On
 * failure it resets the editor, hides progress and reports error_generic.
 */
package app.presenter

import app.callback.ResultCallback
import app.core2.MainThreadExecutor
import com.obvovo.R
import com.obvovo.data.entity.User

class ProfileUserLoadCallback(private val presenter: ProfilePresenter4) : ResultCallback<User> {
    override fun onSuccess(user: User) {
        MainThreadExecutor.post2 {
            presenter.view.hideProgress()
            presenter.view.nameText.setText(user.nickname)
            presenter.view.resetNameEditor()
            presenter.sessionStore.incrementMeetingPointChangedCount()
        }
    }

    override fun onFailure(throwable: Throwable) {
        MainThreadExecutor.post2 {
            presenter.view.resetNameEditor()
            presenter.view.hideProgress()
            ProfilePresenter4.handleError(presenter, 
                throwable,
                R.string.error_generic
            )
        }
    }
}
