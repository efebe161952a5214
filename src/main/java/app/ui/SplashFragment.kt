/*
 * A splash screen that builds its MainPresenter from the app component and starts the launch flow
 * once the view exists. The flow runs a sign-in use case, reads the push token and creates
 * location channels. It then either stops an active recording or saves the current app version and
 * starts a background task: a version fetch for registered users, or a list task after clearing
 * the walkthrough steps.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import app.core2.AppDataWiper
import app.core2.AppUpdateHelper
import app.di.AppComponent
import app.navigator.CountryPickerNavigator
import app.presenter.AppVersionCallback
import app.presenter.BasePresenter
import app.presenter.CountryListCallback
import app.presenter.LocationLookupStarter
import app.presenter.MainPresenter
import app.usecase.ChatListTask
import app.usecase.EmptyRequestValues
import app.usecase.FetchAppVersionTask
import com.obvovo.R

class SplashFragment : BaseViewFragment<MainPresenter>()
{
    /**
     * The base calls this to create the presenter. A null activity passes as a null navigator, but
     * a non-null activity that doesn't implement CountryPickerNavigator makes the cast throw.
     */
    override fun createPresenter(): MainPresenter
    {
        val components: AppComponent = AppComponent.getInstance()

        return MainPresenter(
            this,
            activity as CountryPickerNavigator?,
            AppDataWiper(
                AppComponent.mContext,
                components.getUserSession(),
                components.createUserRepository(),
                components.createSyncScheduler(),
                components.createCredentialStore(),
                components.createSyncContext(),
                components.createAttachmentStore(),
                components.getFileCache(),
            ),
            components.getUserSession(),
            AppComponent.mContext
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager,
            components.createChatHolder(),
            components.createUserRepository(),
            AppUpdateHelper(components.getFileCache()),
            components.getPreferences(),
            components.createPushHandler(),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Set in onCreate, before the views are created.
        backArrowHidden = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        (presenter as MainPresenter).apply {
            // The result callback is empty, so the sign-in outcome isn't handled here.
            signInUseCase.execute(EmptyRequestValues) {

            }
            preferences.pushToken
            locationProvider.createChannels()

            if (userRepository.isRecording()) {
                (userRepository as AppDataWiper).host = LocationLookupStarter(this)
                userRepository.stopRecording()
            } else {
                // The current version is saved as the last app version before either task starts.
                preferences.setLastAppVersion(geoLookup.currentVersion())
                // Registered users get a version fetch; everyone else has the walkthrough steps
                // cleared and the list task started.
                if (preferences.isRegistered()) {
                    // Each task runs on its own new thread, so onViewCreated returns without
                    // waiting for it.
                    Thread(
                        FetchAppVersionTask(
                            geoLookup, AppVersionCallback(this)
                        )
                    ).start()
                } else {
                    // The walkthrough steps are cleared before the list task starts, so that task
                    // never sees stale ones.
                    preferences.clearWalkthroughSteps()
                    Thread(
                        ChatListTask(countryRepository, CountryListCallback(this))
                    ).start()
                }
            }
        }
    }

    /**
     * This screen sets up no views here and, below, registers no listeners.
     */
    override fun initViews(view: View) {
    }

    override fun getLayoutId(): Int = R.layout.view_splash

    override fun setListeners() {
    }

    override fun getScreenName(): String = "SplashView"

    override fun getTitle(): String = ""

}
