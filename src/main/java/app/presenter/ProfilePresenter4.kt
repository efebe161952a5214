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
import app.usecase.UserUseCaseSession
import com.obvovo.R
import com.obvovo.components.AvatarImageView
import com.obvovo.data.entity.User
import com.obvovo.navigator.MainNavigatorImpl
import com.obvovo.usesCase.error.WaveErrors

/**
 * Profile screen presenter. Each constructor argument is stored in the property of the same name
 * in init.
 */
class ProfilePresenter4(
    view: ProfileView,
    model: MainNavigator,
    meetingPointStore: LocationUseCase,
    waveRepository: UserUseCaseSession,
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
    val meetingPointStore: LocationUseCase
    val waveRepository: UserUseCaseSession
    val getSessionUseCase: BitmapLoader
    val avatarUseCase: SessionAdapter
    val sessionStore: UserSettings
    val userUseCase: UserHolder
    val locationUseCase: UseCaseBundle
    val profileRepository: ContactsLoader
    val waveUseCase: FacebookHelper
    val isLoggedInState: TransformUseCase<Boolean?>
    val eventState: TransformUseCase<Unit>
    /**
     * While set, activity results do not show the belvalio error dialog.
     */
    var isPending: Boolean = false
    /**
     * Set together with avatarBitmap by LoadAvatarAction after a successful decode. Null until
     * then.
     */
    var avatarUri: Uri? = null
    var avatarBitmap: Bitmap? = null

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

    fun finishProfile() {
        // Tracks an existing or a new user from the registration flag before leaving for the main
        // screen.
        if (sessionStore.isRegistered()) {
            settings.trackExistingUser()
        } else {
            settings.trackNewUser()
        }
        model.showMainScreen()
    }

    fun bindUserProfile() {
        // The user is built only from stored session values, with no fetch, and then the loading
        // gif is hidden.
        val user: User = User()
        user.setId(sessionStore.getHeartbeat())
        user.setNickname(sessionStore.getOwner())
        user.setMsisdn(sessionStore.getNotes())
        user.setPhoto(sessionStore.getKey())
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
            presenter.settings.log("ProfilePresenter", "Showing belvalio communication error path $code")
            val navigator: MainNavigatorImpl = presenter.model as MainNavigatorImpl
            val dialog: WaveAlertDialog = WaveAlertDialog(navigator, null)
            dialog.title = presenter.getString2(R.string.belvalio_error_title)
            dialog.positiveButton = presenter.getString2(R.string.belvalio_button_go)
            dialog.content = presenter.getString2(R.string.belvalio_error_open_body)
            dialog.listener = BelvalioDialogListener(presenter)
            dialog.show()
        }

        @JvmStatic
        fun postAvatarUpdate(presenter: ProfilePresenter4, loading: Boolean) {
            Handler(presenter.context.mainLooper).post(com.google.firebase.installations.a_2(presenter, loading))
        }
    }
}
