/*
 * Builds the app's object graph on demand: one lazily created AppComponent hands out stores,
 * repositories, network clients and helpers, and most of them are new on every call. Small
 * builders such as getUserSession, getFileCache and getDatabase are combined into larger objects,
 * so a single call like getChatDao assembles a whole tree of fresh collaborators. A few objects
 * are kept in companion fields after first creation and shared by every later call: the
 * TrustConfig, OkHttpClient, ApiClient, realtime WaveStore, event registry and
 * NotificationChannels. mContext must be assigned before any factory method that reads it runs.
 */
package app.di

import android.annotation.SuppressLint
import android.content.Context
import app.chat.AddressService
import app.chat.AddressServiceImpl
import app.chat.AppVersionController
import app.chat.ChatControllerImpl
import app.chat.ChatDao
import app.chat.ContactChatStore
import app.chat.ContactChatStoreImpl
import app.chat.EtaStore
import app.chat.EtaStoreImpl
import app.chat.FirebaseDataSourceImpl
import app.chat.PendingMessage
import app.chat.PlaceService
import app.chat.PlaceServiceImpl
import app.chat.UserApiImpl
import app.chat.UserLocalStore
import app.chat.UserLocalStoreImpl
import app.chat.UserRepository
import app.chat.UserRepositoryImpl
import app.chat.UserSessionRepository
import app.chat.WaveDataSource
import app.chat.WaveDataSourceImpl
import app.chat.WaveRepository
import app.chat.ContactSearchHomeControllerImpl
import app.chat.ContactSearchHomeSource
import app.chat2.LocationTracker
import app.concurrent.AppExecutor
import app.concurrent.DefaultAppExecutor
import app.concurrent.DefaultEventRegistry
import app.concurrent.EventRegistry
import app.core.AppDependencies
import app.core.AppPreferences
import app.core.DisplayHelper
import app.core.EntryListener
import app.core.WaveStore
import app.core.LocationSource
import app.core.UserSettings
import app.core.WaveDatabaseHelper
import app.core.WaveFormatter
import app.core2.AnalyticsEventTracker
import app.core2.AvatarRenderer
import app.core2.AvatarRenderer2
import app.core2.BitmapLoader
import app.core2.FacebookHelper
import app.usecase.ChatMigrationHelper
import app.core2.ContactSyncTask
import app.core2.LastKnownLocationProvider
import app.core2.NotificationChannels
import app.core2.PermissionHelper
import app.core2.PhoneNumberFormatter
import app.usecase.UnreadCounter
import app.core2.WaveNotificationManager
import app.core2.TimeTextFormatter
import app.core2.WendyChatResponseHandler
import app.logging.LoggerFactory
import com.obvovo.data.entity.AppVersion
import com.obvovo.data.entity.Chat
import com.obvovo.data.entity.ContactChat
import com.obvovo.data.entity.Country
import com.obvovo.data.entity.DB.ChatMessageDB
import com.obvovo.data.entity.DB.ContactChatDB
import com.obvovo.data.entity.DB.EtaDB
import com.obvovo.data.entity.DB.UserDB
import com.obvovo.data.entity.DB.WaveChatMemberDB
import com.obvovo.data.entity.DB.WaveDB
import com.obvovo.data.entity.DB.WaveMemberDB
import com.obvovo.data.entity.DB.mapper.EtaDBMapper
import com.obvovo.data.entity.ETA
import com.obvovo.data.entity.OwnUser
import com.obvovo.data.entity.Session
import com.obvovo.data.entity.Unidirectional
import com.obvovo.data.entity.User
import com.obvovo.data.entity.Wave
import com.obvovo.data.entity.WaveContacts
import com.obvovo.data.entity.request.ChatCreation
import com.obvovo.data.entity.request.PushToken
import com.obvovo.data.entity.request.RegisterStatus
import com.obvovo.data.entity.request.SocialInfo
import com.obvovo.data.entity.request.SubscribeNewsletter
import com.obvovo.services.realtime.RealtimeHelper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.util.ArrayList
import network.ApiClient
import network.ApiClient2
import network.JsonMapper
import network.TrustConfig
import okhttp3.OkHttpClient

class AppComponent: ComponentFactory() {

    companion object {

        /**
         * Every factory here reads this shared Context. Because it is lateinit, any method that
         * uses it before it is assigned throws UninitializedPropertyAccessException. The lint
         * warning about holding a Context in a static field is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var mContext: Context
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance and its
         * aliases still construct only one AppComponent.
         */
        private val instance: Lazy<AppComponent> = lazy { AppComponent() }
        /**
         * These companion-level caches are filled on first use and then reused for the life of the
         * process. A null value means the object has not been created yet.
         */
        private var cache: TrustConfig? = null
        private var preferences: NotificationChannels? = null
        private var realtimeService: WaveStore? = null
        private var apiClient: ApiClient? = null
        private var httpClientConfig: OkHttpClient? = null
        private var syncManager: DefaultEventRegistry? = null

        @JvmStatic
        fun getInstance(): AppComponent {
            return instance.value
        }

        // Other names callers use for the same instance.
        @JvmStatic
        fun getInstance2(): AppComponent = instance.value

        @JvmStatic
        fun getInstance3(): AppComponent = instance.value

        @JvmStatic
        fun get(): AppComponent = instance.value
    }

    /**
     * This single executor is handed to FirebaseDataSourceImpl, app.core2.AppDependencies and
     * DefaultEventRegistry, instead of each of them getting a new one.
     */
    @JvmField
    val dataStore: AppExecutor = DefaultAppExecutor.instance

    /**
     * Builds the ETA client inline the same way createRepository does. The shared TrustConfig is
     * created on the first call that finds cache null and is reused afterwards, while the session,
     * LoggerFactory and DisplayHelper are new each time.
     */
    override fun getSessionFactory(): EtaStore {
        return EtaStoreImpl(
            ApiClient2(JsonMapper(ETA::class.java), getUserSession(), if (cache == null) TrustConfig().also { cache = it } else cache!!, getFileCache(), createExecutor()),
            EtaDB(getDatabase(), getFileCache(), EtaDBMapper())
        )
    }

    override fun getAuthClient(): WaveRepository {
        return FirebaseDataSourceImpl(getUserSession(), getFileCache(), dataStore)
    }

    /**
     * Returns a new LoggerFactory over mContext on each call, and nearly every factory here passes
     * one to what it builds.
     */
    override fun getFileCache(): LoggerFactory {
        return createPrefs(mContext)
    }

    override fun getLogSink(): LocationSource {
        return LastKnownLocationProvider(mContext)
    }

    /**
     * Each call builds a UserApiImpl with a separate ApiClient2 per request or response type. It
     * also creates two separate AppPreferences objects: one inside AppDependencies and one passed
     * directly.
     */
    override fun getStorage(): UserSessionRepository {
        return UserApiImpl(
            mContext,
            createRepository(Session::class.java),
            createRepository(User::class.java),
            createRepository(Country::class.java),
            createRepository(PushToken::class.java),
            createRepository(OwnUser::class.java),
            AppDependencies(mContext, getUserSession(), getFileCache()),
            getUserSession(),
            createRepository(SubscribeNewsletter::class.java),
            createRepository(RegisterStatus::class.java),
            createRepository(SocialInfo::class.java),
        )
    }

    override fun getClockSource(): PendingMessage {
        return AppVersionController(
            mContext,
            getFileCache(),
            createRepository(AppVersion::class.java),
            getUserSession()
        )
    }

    override fun getUserSession(): UserSettings {
        return AppPreferences(mContext)
    }

    /**
     * createWaveChatMemberDb runs twice here, so ContactChatDB and the store get distinct
     * WaveChatMemberDB objects, each with its own UserDB.
     */
    override fun createFeatureFlags(): ContactChatStore {
        return ContactChatStoreImpl(
            createRepository(ContactChat::class.java),
            ContactChatDB(getDatabase(), getFileCache(), createWaveChatMemberDb()),
            createWaveChatMemberDb()
        )
    }

    /**
     * Locking on the class object means concurrent first calls create only one RealtimeHelper.
     * That construction calls getWaveApi, getAuthClient and the other collaborators once, and
     * every later call returns the same WaveStore.
     */
    override fun getEventBus(): WaveStore {
        synchronized(AppComponent::class.java) {
            if (realtimeService == null) {
                realtimeService = RealtimeHelper(
                    mContext,
                    getWaveApi(),
                    getUserSession(),
                    createNetworkSource(),
                    getFileCache(),
                    createContactStore(),
                    getAuthClient()
                )
            }
            return realtimeService!!
        }
    }

    /**
     * Each call creates a new controller, but through getEventBus every controller shares the
     * single cached WaveStore.
     */
    override fun getChatDao(): ChatDao {
        return ChatControllerImpl(
            createRepository(Chat::class.java),
            createRepository(ChatCreation::class.java),
            createRepository(ContactChat::class.java),
            getEventBus(),
            getUserSession(),
            getDispatcher(),
            ChatMessageDB(getDatabase(), getFileCache(), createUserDb()),
            ContactChatDB(getDatabase(), getFileCache(), createWaveChatMemberDb()),
            createWaveChatMemberDb(),
            getFileCache()
        )
    }

    /**
     * Delegates to getUserRepository, so each call yields a new UserRepositoryImpl.
     */
    override fun getConnectivity(): UserRepository = getUserRepository()

    fun getUserRepository(): UserRepository {
        return UserRepositoryImpl(
            mContext,
            createRepository(User::class.java),
            createPhoneFormatter(),
            getUserSession(),
            getFileCache(),
            createUserDb()
        )
    }

    override fun getDispatcher(): WaveFormatter {
        return TimeTextFormatter(mContext)
    }

    override fun getAccountStore(): UserLocalStore {
        return UserLocalStoreImpl(createUserDb())
    }

    /**
     * ArrayList::class.java gives a repository typed on the raw list. WaveDB and the directly
     * passed WaveMemberDB are separate instances, and each builds its own UserDB.
     */
    override fun getWaveApi(): WaveDataSource {
        return WaveDataSourceImpl(
            createRepository(Wave::class.java),
            createRepository(WaveContacts::class.java),
            createRepository(Unidirectional::class.java),
            createRepository(ArrayList::class.java),
            getUserSession(),
            getDispatcher(),
            WaveDB(getDatabase(), getFileCache(), createWaveMemberDb()),
            createWaveMemberDb(),
            createWaveChatMemberDb(),
            getFileCache()
        )
    }

    /**
     * Goes through getChatDao, so each handler gets a new ChatControllerImpl tied to the shared
     * WaveStore.
     */
    override fun getNotifier(): EntryListener {
        return WendyChatResponseHandler(mContext, getUserSession(), getDispatcher(), getChatDao(), getFileCache())
    }

    fun createStore(): app.core2.AppDependencies {
        return app.core2.AppDependencies(mContext, getUserSession(), dataStore)
    }

    /**
     * createBackgroundExecutor and createExecutor differ only in the second DisplayHelper
     * argument, 1 here and 0 there.
     */
    fun createBackgroundExecutor(): DisplayHelper {
        return DisplayHelper(mContext, 1)
    }

    fun createSyncRepository(): ContactSyncTask {
        return ContactSyncTask(
            createPresenceTracker(),
            createLifecycleObserver(),
            getUserSession(),
            getDispatcher()
        )
    }

    fun createRequestHandler(): PlaceService {
        return PlaceServiceImpl(getApiService(), getUserSession())
    }

    fun createAddressService(): AddressService {
        return AddressServiceImpl(getApiService())
    }

    /**
     * This is the variant that every ApiClient2 and the cached ApiClient receive.
     */
    fun createExecutor(): DisplayHelper {
        return DisplayHelper(mContext, 0)
    }

    /**
     * The default argument is mContext. An explicit null is rejected by the !! before createPrefs'
     * own null fallback is reached.
     */
    fun createSqlHelper(context: Context? = mContext): AvatarRenderer {
        return AvatarRenderer(
            context!!,
            createPrefs(context)
        )
    }

    fun createWaveRepository(): ContactSearchHomeSource {
        return ContactSearchHomeControllerImpl(
            getDispatcher(),
            getUserSession(),
            createUserDb(),
            WaveDB(getDatabase(), getFileCache(), createWaveMemberDb()),
            createWaveMemberDb(),
            getFileCache()
        )
    }

    fun getFusedLocationClient(): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(mContext)
    }

    /**
     * The first call builds an OkHttpClient with network.ServerUrls.INTERCEPTOR, unless one is
     * already stored, then builds the ApiClient and stores both. Later calls return that same
     * ApiClient, so its session, version controller, executor and logger are the ones from the
     * first call. PlaceServiceImpl and AddressServiceImpl both obtain their client here.
     */
    fun getApiService(): ApiClient {
        return if (apiClient == null) {
            ApiClient(httpClientConfig ?:
            OkHttpClient.Builder().addInterceptor(network.ServerUrls.INTERCEPTOR).build().also {
                        httpClientConfig = it
                    },
                getUserSession(),
                getClockSource(),
                createExecutor(),
                getFileCache()
            ).also {
                apiClient = it
            }
        } else {
            apiClient!!
        }
    }

    // Falls back to the application context when no context is given.
    fun createPrefs(context: Context?): LoggerFactory {
        return LoggerFactory(context ?: mContext)
    }

    fun createDeviceHelper(): BitmapLoader {
        return BitmapLoader(mContext)
    }


    /**
     * Each call makes a new ApiClient2 whose JsonMapper is typed on cls. For example,
     * createRepository(User::class.java) yields an ApiClient2<User>.
     */
    fun <T> createRepository(cls: Class<T>): ApiClient2<T> {
        return ApiClient2(
            JsonMapper(cls),
            getUserSession().also {
                // Kotlin evaluates arguments left to right, so this also-block sets cache before
                // the next argument's cache!! reads it. If the initialisation came after that
                // argument, the first call would throw.
                if (cache == null) {
                    cache = TrustConfig()
                }
            },
            cache!!,
            getFileCache(),
            createExecutor()
        )
    }

    fun createPhoneFormatter(): PhoneNumberFormatter {
        return PhoneNumberFormatter(mContext, getUserSession())
    }

    /**
     * Every call builds a new LoggerFactory, formatter, fused client and PermissionHelper and
     * passes them to LocationTracker.getInstance.
     */
    fun getMissionManager(): LocationTracker {
        return LocationTracker.getInstance(
            getFileCache(),
            getDispatcher(),
            getFusedLocationClient(),
            createPermissionHelper()
        )
    }

    fun createPermissionHelper(): PermissionHelper {
        return PermissionHelper(mContext, getFileCache())
    }

    /**
     * Locks on this instance rather than on the class object that getEventBus uses. The first call
     * creates the DefaultEventRegistry with the shared dataStore, and later calls return that same
     * registry.
     */
    fun getSyncManager(): EventRegistry {
        synchronized(this) {
            if (syncManager == null) {
                syncManager = DefaultEventRegistry(
                    getFileCache(),
                    dataStore
                )
            }
            return syncManager!!
        }
    }

    /**
     * Builds its helper exactly as createPermissionHelper does.
     */
    fun createNotificationHelper(): PermissionHelper {
        return PermissionHelper(mContext, getFileCache())
    }

    fun createAnalyticsTracker(): AnalyticsEventTracker {
        return AnalyticsEventTracker(getUserSession())
    }

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    fun getPreferences(): NotificationChannels {
        if (preferences == null) {
            preferences = NotificationChannels(mContext)
        }
        return preferences!!
    }

    /**
     * Every database-backed object here gets its helper from this call, including EtaDB,
     * ChatMessageDB, WaveDB, UserDB and the member tables.
     */
    fun getDatabase(): WaveDatabaseHelper {
        return WaveDatabaseHelper.getInstance(mContext)
    }

    fun getLocalBroadcastManager(): WaveNotificationManager {
        return WaveNotificationManager.getInstance(mContext)
    }

    /**
     * createWaveChatMemberDb and createWaveMemberDb each pass in a fresh UserDB, so the member
     * tables never share a UserDB object.
     */
    fun createWaveChatMemberDb(): WaveChatMemberDB {
        return WaveChatMemberDB(getDatabase(), getFileCache(), createUserDb())
    }

    fun createWaveMemberDb(): WaveMemberDB {
        return WaveMemberDB(getDatabase(), getFileCache(), createUserDb())
    }

    fun createUserDb(): UserDB {
        return UserDB(getDatabase(), getFileCache())
    }

    /**
     * Alias of getFileCache, so each call also returns a new LoggerFactory.
     */
    fun getLogger(): LoggerFactory = getFileCache()
    fun createJobQueue(): FacebookHelper = FacebookHelper(createInviteStore(), getFileCache())
    fun createMediaCache(): app.core2.MessageSender = app.core2.MessageSender(mContext, getFileCache())


}
