/*
 * Declares a logging and analytics contract in which only ten abstract members need implementing:
 * trace, info, error, warn, screen and dialog logging, the foreground callback, and the splash,
 * device and user setters. Every default method forwards, directly or through another default, to
 * one of those ten. So an implementation sees only those calls, never which alias a caller used.
 * The nested CrashReporter and StorageProvider are separate contracts with no defaults.
 */
package app.logging

interface Logger2 {

    fun trace(tag: String, message: String)

    fun info(tag: String, message: String)

    /**
     * throwable defaults to null, so a message alone can be logged.
     */
    fun error(tag: String, message: String, throwable: Throwable? = null)

    fun warn(tag: String, message: String, throwable: Throwable? = null)

    fun logScreen(screenName: String)

    fun onAppForegroundChanged(isForeground: Boolean, tag: String)

    fun setSplashCounter(value: Int)

    fun setDeviceId(deviceId: String)

    fun setUserId(id: String?)

    fun logDialog(dialogName: String, isOpenEvent: Boolean)

    // Two-argument forms, for Java callers (they cannot leave out the throwable).

    fun error(tag: String, message: String) = error(tag, message, null)

    fun warn(tag: String, message: String) = warn(tag, message, null)

    fun logError(tag: String, message: String) = error(tag, message, null)

    fun logWarning(tag: String, message: String) = warn(tag, message, null)

    /**
     * The explicit null selects the three-argument log below, so this always ends in info. For
     * example, log("Net", "retry") becomes info("Net", "retry").
     */
    fun log(tag: String, message: String) = log(tag, message, null)

    // The names below are what other callers use for the levels and events above.

    fun debug(tag: String, message: String) = trace(tag, message)

    fun logDebug(tag: String, message: String) = trace(tag, message)

    fun logInfo(tag: String, message: String) = info(tag, message)

    fun warning(tag: String, message: String) = warn(tag, message)

    /**
     * A call reaches this form and the logError below only when it passes a throwable, since
     * two-argument calls resolve to the plain overloads above.
     */
    fun logWarning(tag: String, message: String, throwable: Throwable? = null) = warn(tag, message, throwable)

    fun logError(tag: String, message: String, throwable: Throwable? = null) = error(tag, message, throwable)

    /**
     * A message with a throwable is logged as a warning, one without as info.
     */
    fun log(tag: String, message: String, throwable: Throwable? = null) =
        if (throwable == null) info(tag, message) else warn(tag, message, throwable)

    /**
     * Uses the fixed tag "App" for callers that have no tag of their own.
     */
    fun log(message: String) = info("App", message)

    fun reportError(tag: String, message: String, throwable: Throwable?) = error(tag, message, throwable)

    fun trackScreen(screenName: String) = logScreen(screenName)

    fun logEvent(dialogName: String, isOpenEvent: Boolean) = logDialog(dialogName, isOpenEvent)

    /**
     * An analytics event: recorded as an info line under the tag "Event".
     */
    fun track(event: String) = info("Event", event)

    /**
     * Records no event. It sets the user id to the decimal text of the number, so 42L becomes
     * "42".
     */
    fun track(userId: Long) = setUserId(userId.toString())

    /**
     * Each helper below sends a fixed upper-case name through track, so it ends as an info line
     * with tag "Event". Changing a string changes what is recorded.
     */
    fun logSearchClicked() = track("SEARCH_CLICKED")
    fun logCreateGroupClicked() = track("CREATE_GROUP_CLICKED")
    fun logWaveAnyoneClicked() = track("WAVE_ANYONE_CLICKED")
    fun logInviteFriendsClicked() = track("INVITE_FRIENDS_CLICKED")
    fun logTakePicture() = track("TAKE_PICTURE")
    fun logChooseFromLibrary() = track("CHOOSE_FROM_LIBRARY")
    fun logFacebookPhoto() = track("FACEBOOK_PHOTO")
    fun logUserLoaded() = track("USER_LOADED")
    fun logAdded() = track("MEETING_POINT_ADDED")
    fun logRemoved() = track("MEETING_POINT_REMOVED")
    fun logChatReply() = track("CHAT_REPLY")
    fun logGroupChatReply() = track("GROUP_CHAT_REPLY")
    fun trackAboutClicked() = track("ABOUT_CLICKED")
    fun trackNameSaved() = track("NAME_SAVED")
    fun trackInviteClicked() = track("INVITE_CLICKED")
    fun trackWalkthroughClicked() = track("WALKTHROUGH_CLICKED")
    fun trackChooseClicked() = track("CHOOSE_CLICKED")
    fun trackLegalClicked() = track("LEGAL_CLICKED")
    fun trackFaqClicked() = track("FAQ_CLICKED")
    fun trackAdsClicked() = track("ADS_CLICKED")
    fun trackSave() = track("WAVE_SAVED")
    fun trackChatCreated() = track("CHAT_CREATED")
    fun trackLogin() = track("LOGIN")
    fun trackWendy() = track("WENDY_WAVE")
    fun trackPartner() = track("PARTNER_WAVE")

    /**
     * Key-value setters, a log line, breadcrumbs and exception recording for crash reporting. No
     * default in Logger2 calls it.
     */
    interface CrashReporter {
        fun setString(key: String, value: String)

        fun setBoolean(key: String, value: Boolean)

        fun setInt(key: String, value: Int)

        fun log(identifier: String)

        fun breadcrumb(message: String)

        fun recordException(throwable: Throwable)
    }

    /**
     * Supplies a session id, a launch count and a provider name. No default in Logger2 reads it.
     */
    interface StorageProvider {

        /**
         * If this is null or empty, DefaultLogger reports "anon:" plus providerName instead.
         */
        val sessionId: String?

        val launchCount: Int

        val providerName: String
    }
}
