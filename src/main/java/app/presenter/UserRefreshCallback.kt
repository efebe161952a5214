/*
 * After a user refresh, posts WaveReloadAction on the main thread and ignores the returned User;
 * on failure it hides progress and reports error_generic there.
 */
package app.presenter

import app.callback.ResultCallback
import app.core2.MainThreadExecutor
import com.obvovo.R
import com.obvovo.data.entity.User

class UserRefreshCallback(private val presenter: ProfilePresenter4) :
    ResultCallback<User> {
    override fun onSuccess(o: User) {
        MainThreadExecutor.post2(WaveReloadAction(presenter))
    }

    override fun onFailure(throwable: Throwable) {
        MainThreadExecutor.post2 {
            presenter.view.hideProgress()
            ProfilePresenter4.handleError(presenter, throwable, R.string.error_generic)
        }
    }
}
