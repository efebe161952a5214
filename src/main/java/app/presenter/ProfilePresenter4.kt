/*
 * Holds the profile screen's collaborators and state, and offers helpers shared by the profile
 * actions and listeners in this package. In init, constructor arguments are copied into public
 * @JvmField fields, which those classes read directly. isPending, avatarUri and avatarBitmap are
 * mutable state those classes write; LoadAvatarAction sets the avatar pair before calling
 * postAvatarUpdate. The companion functions take the presenter as an argument, so outside callers
 * can route errors, show the belvalio error dialog and redraw the avatar.
 */
package app.presenter

import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.view.View
import app.core.UserSettings
import app.core2.BitmapLoader
import app.core2.FacebookHelper
import app.dialog.WaveAlertDialog
import app.navigator.MainNavigator
import app.ui.ProfileView
import app.usecase.ContactsLoader
import app.usecase.LocationUseCase
import app.usecase.SessionAdapter
import app.usecase.TransformUseCase
import app.usecase.UseCaseBundle
import app.usecase.UserHolder
import app.usecase.UserSession
import com.obvovo.R
import com.obvovo.components.AvatarImageView
import com.obvovo.data.entity.User
import com.obvovo.navigator.MainNavigatorImpl
import com.obvovo.usesCase.error.WaveErrors

class ProfilePresenter4(
    view: ProfileView,
    model: MainNavigator,
    meetingPointStore: LocationUseCase,
    waveRepository: UserSession,
    getSessionUseCase: BitmapLoader,
    sessionStore: UserSettings,
    locationUseCase: UseCaseBundle,
    profileRepository: ContactsLoader,
    waveUseCase: FacebookHelper,
    userUseCase: UserHolder,
    avatarUseCase: SessionAdapter,
    isLoggedInState: TransformUseCase<Boolean?>,
    eventState: TransformUseCase<Unit>
) : BasePresenter<ProfileView, MainNavigator>(view, model) {
    @JvmField
    val meetingPointStore: LocationUseCase
    @JvmField
    val waveRepository: UserSession
    @JvmField
    val getSessionUseCase: BitmapLoader
    @JvmField
    val avatarUseCase: SessionAdapter
    @JvmField
    val sessionStore: UserSettings
    @JvmField
    val userUseCase: UserHolder
    @JvmField
    val locationUseCase: UseCaseBundle
    @JvmField
    val profileRepository: ContactsLoader
    @JvmField
    val waveUseCase: FacebookHelper
    @JvmField
    val isLoggedInState: TransformUseCase<Boolean?>
    @JvmField
    val eventState: TransformUseCase<Unit>
    /**
     * While set, activity results do not show the belvalio error dialog.
     */
    @JvmField
    var isPending: Boolean = false
    /**
     * Set together with avatarBitmap by LoadAvatarAction after a successful decode; null until
     * then.
     */
    @JvmField
    var avatarUri: Uri? = null
    @JvmField
    var avatarBitmap: Bitmap? = null

    /**
     * The fields are vals, so these values stay fixed for the presenter's lifetime.
     */
    init {
        this.meetingPointStore = meetingPointStore
        this.waveRepository = waveRepository
        this.getSessionUseCase = getSessionUseCase
        this.sessionStore = sessionStore
        this.userUseCase = userUseCase
        this.locationUseCase = locationUseCase
        this.profileRepository = profileRepository
        this.waveUseCase = waveUseCase
        this.avatarUseCase = avatarUseCase
        this.isLoggedInState = isLoggedInState
        this.eventState = eventState
    }

    /**
     * The password option: opens the change-password screen.
     */
    fun refreshAuthState() {
        // Only delegates to the navigator's showContacts; nothing here reads or changes
        // authentication state.
        model.showContacts()
    }

    fun bindUserProfile() {
        // The User is built from sessionStore values alone, so the avatar shows whatever the
        // session last stored.
        val user: User = User()
        user.setId(sessionStore.getOwnUserId())
        user.setNickname(sessionStore.getNickname())
        user.setMsisdn(sessionStore.getOwnMsisdn())
        user.setPhoto(sessionStore.getPhoto())
        val profileView: ProfileView = view
        val avatarView: AvatarImageView = profileView.avatarView
        avatarView.hideTimerViews()
        avatarView.loadUser(user, true)
        profileView.loadingGif.setVisibility(View.GONE)
    }

    companion object {
        @JvmStatic
        fun handleError(presenter: ProfilePresenter4, error: Throwable, messageRes: Int) {
            if (error is WaveErrors) {
                when (error.errorCode) {
                    -1 -> presenter.model.showNoConnection()
                    401 -> presenter.model.showUnauthorizedDialog()
                    503 -> presenter.model.showUnavailableDialog()
                    else -> presenter.view.showMessage(messageRes)
                }
            } else {
                presenter.view.showMessage(messageRes)
            }
        }

        @JvmStatic
        fun showBelvalioErrorDialog(presenter: ProfilePresenter4, code: Int) {
            presenter.settings.log("ProfilePresenter", "Showing belvalio communication error path $code", null)
            val navigator: MainNavigatorImpl = presenter.model as MainNavigatorImpl
            val dialog: WaveAlertDialog = WaveAlertDialog(navigator, null)
            dialog.title = presenter.getString2(R.string.belvalio_error_title)
            dialog.positiveText = presenter.getString2(R.string.belvalio_button_go)
            dialog.body = presenter.getString2(R.string.belvalio_error_open_body)
            dialog.listener = BelvalioDialogListener(presenter)
            dialog.show()
        }

        @JvmStatic
        fun postAvatarUpdate(presenter: ProfilePresenter4, loading: Boolean) {
            // The runnable runs later on the main looper and reads avatarBitmap at that time, so
            // it draws the latest bitmap; a null bitmap leaves the image untouched.
            Handler(presenter.context.mainLooper).post {
                // A finished upload also ends the loading animation.
                presenter.avatarBitmap?.let { presenter.view.avatarView.setImageBitmap(it) }
                // LoadAvatarAction passes false, so loading the saved avatar never hides the GIF
                // here.
                if (loading) {
                    presenter.view.loadingGif.setVisibility(View.GONE)
                }
            }
        }
    }
}
