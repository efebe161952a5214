package app.presenter

import app.callback.ResultCallback
import app.core2.MainThreadExecutor
import com.obvovo.R
import com.obvovo.data.entity.User

class ProfileUserLoadCallback(private val presenter: ProfilePresenter) : ResultCallback<User> {
    /**
     * The nickname is written before the editor is reset, all on the main thread.
     */
    override fun onSuccess(user: User) {
        MainThreadExecutor.post2 {
            presenter.mView.hideProgress()
            presenter.mView.nameText.setText(user.nickname)
            presenter.mView.resetNameEditor()
            presenter.settings.resetZoom()
        }
    }

    /**
     * Resets the editor and hides progress before reporting, so the screen is not left busy.
     */
    override fun onFailure(throwable: Throwable) {
        MainThreadExecutor.post2 {
            presenter.mView.resetNameEditor()
            presenter.mView.hideProgress()
            presenter.handleError(
                throwable,
                R.string.error_generic
            )
        }
    }
}
