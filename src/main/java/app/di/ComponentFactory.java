/*
 * Abstract factory: subclasses supply shared dependencies through the abstract getters, and each
 * concrete create method builds and returns a new object from them on every call, with nothing
 * cached in this class. Whether two products share a dependency instance therefore depends on
 * whether the subclass getter returns the same object each time. Some builders feed others:
 * createRequestBuilder's WaveHelper is built afresh inside six wave-related create methods, and
 * createRoomSyncer assembles a FileUploader inline. The products of createPushHandler and
 * createGenericCache are finished with setters after construction rather than through the
 * constructor alone.
 */
package app.di;

import androidx.annotation.NonNull;

import app.chat.ChatDao;
import app.chat.ContactChatStore;
import app.chat.EtaStore;
import app.chat.PendingMessage;
import app.chat.UserLocalStore;
import app.chat.UserRepository;
import app.chat.UserSessionRepository;
import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.core.EntryListener;
import app.core.LocationSource;
import app.core.UserSettings;
import app.core.WaveFormatter;
import app.core.WaveStore;
import app.core2.WaveHelper;
import app.logging.Logger2;
import app.usecase.AccountPasswordService;
import app.usecase.AccountRegistrar;
import app.usecase.AppVersionChecker;
import app.usecase.ChatCreator;
import app.usecase.ChatHolder;
import app.usecase.ChatIdHolder;
import app.usecase.ChatMessageReader;
import app.usecase.ChatMessageUseCase;
import app.usecase.ChatMigrationHelper;
import app.usecase.ChatService;
import app.usecase.ContactChatLoader;
import app.usecase.ContactsLoader;
import app.usecase.UploadCoordinator;
import app.usecase.DataCursor;
import app.usecase.DataSources;
import app.usecase.EtaFetcher;
import app.usecase.FileUploader;
import app.usecase.GroupMembersEditor;
import app.usecase.IncreaseSplashCounterUseCase;
import app.usecase.LocalStoreHolder;
import app.usecase.LocationUseCase;
import app.usecase.LoginUseCase;
import app.usecase.MessageHolder;
import app.usecase.PushTokenSender;
import app.usecase.SessionAdapter;
import app.usecase.SessionHolder;
import app.usecase.SessionHolder2;
import app.usecase.ServiceHolder3;
import app.usecase.SignInHandler;
import app.usecase.SignInServiceHolder;
import app.usecase.SocialInfoService;
import app.usecase.StoreHolder;
import app.usecase.SubscribeServiceHolder;
import app.usecase.TaskContext;
import app.usecase.TransformUseCase;
import app.usecase.UnidirectionalUseCase;
import app.usecase.UnreadCounter;
import app.usecase.UseCaseBundle;
import app.usecase.UseCaseProvider;
import app.usecase.UserHolder;
import app.usecase.UserListRepo;
import app.usecase.UserService;
import app.usecase.UserSession;
import app.usecase.WaveCacheUpdater;
import app.usecase.WaveCreationUseCase;
import app.usecase.WaveCreator;
import app.usecase.WaveLoader;
import app.usecase.WaveMeetingService;
import app.usecase.WaveMemberJoiner;
import app.usecase.WaveRepositories;
import app.usecase.WaveRepositoryHolder;
import app.usecase.WaveRepositoryHolder2;
import app.usecase.WaveRepositoryPair;
import app.usecase.WaveServiceHolder;
import app.usecase.WaveServiceHolder2;
import app.usecase.WaveService2;
import app.usecase.WaveSyncContext;
import app.usecase.WakeUpContext;

public abstract class ComponentFactory {

    /**
     * Returns the ContactChatStore that createSyncHelper, createNetworkSource, createMediaStore,
     * createSyncScheduler, createTaskLogger and createRosterStore pass into their objects. It is
     * called again for each of those builds, so any sharing comes from the subclass.
     */
    public abstract ContactChatStore createFeatureFlags();

    public abstract ChatDao getChatDao();

    public GroupMembersEditor createSyncHelper() {
        return new GroupMembersEditor(getWaveApi(), getChatDao(),
                createFeatureFlags(), getUserSession(),
                getAuthClient());
    }

    public UserHolder createBatchTask() {
        return new UserHolder(getStorage());
    }

    /**
     * DataSources and the SessionHolder below are built from the same two arguments: the WaveStore
     * from getEventBus, then the WaveDataSource from getWaveApi.
     */
    public DataSources createFileReader() {
        return new DataSources(getEventBus(), getWaveApi());
    }

    public SessionHolder createCacheStore() {
        return new SessionHolder(getEventBus(), getWaveApi());
    }

    /**
     * Three methods return ChatMigrationHelper through different constructors: this one with the
     * ContactChatStore and WaveDataSource, createLoadRepository with the UserLocalStore and
     * UserSettings, and createAttachmentStore with the WaveRepository and Logger2. Callers get
     * differently wired objects of the same type depending on which method they use.
     */
    public ChatMigrationHelper createNetworkSource() {
        return new ChatMigrationHelper(createFeatureFlags(), getWaveApi());
    }

    /**
     * The UserSettings given to many products here, including the user-facing session, login and
     * sign-in objects; the annotation marks it as never null.
     */
    @NonNull
    public abstract UserSettings getUserSession();

    /**
     * UserSessionRepository used by the largest group of products here; UserHolder,
     * SignInServiceHolder, SessionHolder2, SignInHandler, ChatHolder and SocialInfoService take it
     * as their only argument.
     */
    public abstract UserSessionRepository getStorage();

    public abstract WaveFormatter getDispatcher();

    public abstract WaveRepository getAuthClient();

    public abstract LocationSource getLogSink();

    public AppVersionChecker createUserRepository() {
        return new AppVersionChecker(getClockSource());
    }

    public abstract PendingMessage getClockSource();

    public LocationUseCase createMapManager() {
        // Casts this to AppComponent to reach dataStore, so on any other subclass it
        // throws ClassCastException. createEventSource, createPushHandler, createRoomSyncer,
        // createConfigStore and createGenericCache make the same cast.
        return new LocationUseCase(getStorage(), ((AppComponent) this).dataStore);
    }

    @NonNull
    public ChatMessageReader createTimestampProvider() {
        return new ChatMessageReader(getChatDao());
    }

    public ContactChatLoader createMediaStore() {
        return new ContactChatLoader(createFeatureFlags(), getWaveApi());
    }

    /**
     * The WaveDataSource shared by most wave-related products; the annotation marks it as never
     * null, and each create method calls it anew.
     */
    @NonNull
    public abstract WaveDataSource getWaveApi();

    public abstract WaveStore getEventBus();

    public StoreHolder createTokenStore() {
        return new StoreHolder(getConnectivity());
    }

    public abstract UserRepository getConnectivity();

    @NonNull
    public abstract Logger2 getFileCache();

    public EtaFetcher createSettingsStore() {
        return new EtaFetcher(getSessionFactory(), getDispatcher());
    }

    public abstract EtaStore getSessionFactory();

    public SignInServiceHolder createSchemaMigrator() {
        return new SignInServiceHolder(getStorage());
    }

    /**
     * Same as createRetryPollingTask except that the second constructor argument is 0 here and 1
     * there, so the two methods yield differently configured ServiceHolder3 objects over the same
     * UserRepository.
     */
    public ServiceHolder3 createPollingTask() {
        return new ServiceHolder3(getConnectivity(), 0);
    }

    @NonNull
    public DataCursor createUploader() {
        // Passes the chat DAO together with the fixed argument 1; no other method here builds a
        // DataCursor.
        return new DataCursor(getChatDao(), 1);
    }

    /**
     * SessionAdapter is built from three different sources: the UserSessionRepository here, the
     * EntryListener in createMetricsReporter and the UserSettings in createCountStore.
     */
    public SessionAdapter createBadgeSource() {
        return new SessionAdapter(getStorage());
    }

    @NonNull
    public UnidirectionalUseCase createUnidirectionalUseCase() {
        return new UnidirectionalUseCase(getWaveApi());
    }

    @NonNull
    public ChatMigrationHelper createLoadRepository() {
        return new ChatMigrationHelper(getAccountStore(),
                getUserSession());
    }

    @NonNull
    public abstract UserLocalStore getAccountStore();

    public ContactsLoader createSyncScheduler() {
        return new ContactsLoader(getWaveApi(), getAccountStore(),
                createFeatureFlags(),
                getConnectivity());
    }

    public UnreadCounter createContactStore() {
        return new UnreadCounter(getWaveApi());
    }

    @NonNull
    public WaveService2 createEventSource() {
        return new WaveService2(getWaveApi(), getAccountStore(), getFileCache(), ((AppComponent) this).dataStore);
    }

    /**
     * Constructs with the PendingMessage only, then sets the data store and the Logger2 before
     * returning, so the caller receives an object with both setters already applied.
     */
    public IncreaseSplashCounterUseCase createPushHandler() {
        IncreaseSplashCounterUseCase increaseSplashCounterUseCase = new IncreaseSplashCounterUseCase(getClockSource());
        increaseSplashCounterUseCase.setDataStore(((AppComponent) this).dataStore);
        increaseSplashCounterUseCase.setFileCache(getFileCache());
        return increaseSplashCounterUseCase;
    }

    /**
     * The retry variant of createPollingTask: the same UserRepository, but with 1 as the second
     * argument.
     */
    public ServiceHolder3 createRetryPollingTask() {
        return new ServiceHolder3(getConnectivity(), 1);
    }

    public TaskContext createChangeTracker() {
        return new TaskContext(getWaveApi(), createRequestBuilder());
    }

    /**
     * Each call creates a new WaveHelper from storage, user settings and the LocationSource.
     * createChangeTracker, createDraftStore, createQueueWorker, createEventLog, createProfileStore
     * and createGroupStore each call it, so every one of their products gets its own WaveHelper
     * rather than a shared one.
     */
    public WaveHelper createRequestBuilder() {
        return new WaveHelper(getStorage(), getUserSession(), getLogSink());
    }

    public WaveRepositoryHolder createDraftStore() {
        return new WaveRepositoryHolder(getWaveApi(), createRequestBuilder());
    }

    public ChatIdHolder createSocketClient() {
        return new ChatIdHolder(getChatDao());
    }

    public WaveRepositoryHolder2 createQueueWorker() {
        return new WaveRepositoryHolder2(getWaveApi(), createRequestBuilder());
    }

    /**
     * Third ChatMigrationHelper variant, wired with the WaveRepository and the Logger2 instead of
     * a chat store.
     */
    public ChatMigrationHelper createAttachmentStore() {
        return new ChatMigrationHelper(getAuthClient(), getFileCache());
    }

    public WaveCreator createSearchIndex() {
        return new WaveCreator(getWaveApi());
    }

    public MessageHolder createCredentialStore() {
        return new MessageHolder(getAuthClient());
    }

    public UserListRepo createPresenceTracker() {
        return new UserListRepo(getConnectivity());
    }

    public LoginUseCase createMessageRouter() {
        return new LoginUseCase(getStorage(), getUserSession());
    }

    public WaveServiceHolder createDeviceRegistry() {
        return new WaveServiceHolder(getWaveApi());
    }

    public WaveRepositoryPair createTaskLogger() {
        return new WaveRepositoryPair(getWaveApi(), createFeatureFlags());
    }

    public UserSession createCallbackDispatcher() {
        return new UserSession(getStorage(), getUserSession());
    }

    public WaveMemberJoiner createReceiptStore() {
        return new WaveMemberJoiner(getWaveApi(), getAuthClient(), getUserSession());
    }

    public UserService createAnalyticsSink() {
        return new UserService(getChatDao(), getWaveApi());
    }

    public ChatMessageUseCase createRoomSyncer() {
        // getChatDao is called twice: once for the use case and once for the inline FileUploader.
        // Whether both receive the same DAO depends on the subclass getter.
        return new ChatMessageUseCase(getChatDao(), new FileUploader(getChatDao()),
                getUserSession(), getDispatcher(), ((AppComponent) this).dataStore, getFileCache());
    }

    public UseCaseBundle createBackoffPolicy() {
        return new UseCaseBundle(getStorage(), getUserSession(), getFileCache());
    }

    public SessionAdapter createMetricsReporter() {
        return new SessionAdapter(getNotifier());
    }

    public abstract EntryListener getNotifier();

    public AccountPasswordService createSubscriptionStore() {
        return new AccountPasswordService(getStorage(), getUserSession());
    }

    @NonNull
    public PushTokenSender createSyncContext() {
        return new PushTokenSender(getStorage(), getClockSource(), getAuthClient(), getLogSink(),
                getFileCache(), getDispatcher());
    }

    public WaveSyncContext createCursorStore() {
        return new WaveSyncContext(getWaveApi(), getAuthClient());
    }

    public SessionHolder2 createAvatarLoader() {
        return new SessionHolder2(getStorage());
    }

    public WakeUpContext createLinkResolver() {
        return new WakeUpContext(getWaveApi(), getAuthClient(), getUserSession(), getDispatcher(),
                getFileCache());
    }

    public UseCaseProvider createConfigStore() {
        return new UseCaseProvider(((AppComponent) this).dataStore, getUserSession(), getFileCache());
    }

    public SignInHandler createStateMachine() {
        return new SignInHandler(getStorage());
    }

    public ChatHolder createChatHolder() {
        return new ChatHolder(getStorage());
    }

    /**
     * The type parameter only fixes the TransformUseCase's element type for the caller. As in
     * createPushHandler, the data store and the Logger2 are set after construction on a new
     * instance from each call.
     */
    public <T> TransformUseCase<T> createGenericCache() {
        TransformUseCase<T> transformUseCase = new TransformUseCase<>(getUserSession());
        transformUseCase.setDataStore(((AppComponent) this).dataStore);
        transformUseCase.setFileCache(getFileCache());
        return transformUseCase;
    }

    public WaveServiceHolder2 createDeepLinkRouter() {
        return new WaveServiceHolder2(getWaveApi());
    }

    public SubscribeServiceHolder createTransferQueue() {
        return new SubscribeServiceHolder(getStorage(), getUserSession());
    }

    public ChatCreator createRosterStore() {
        return new ChatCreator(getChatDao(), createFeatureFlags(),
                getAuthClient(), getStorage());
    }

    public UploadCoordinator createLifecycleObserver() {
        return new UploadCoordinator(getConnectivity(), getUserSession());
    }

    public LocalStoreHolder createEventLog() {
        return new LocalStoreHolder(getWaveApi(), createRequestBuilder());
    }

    public WaveCreationUseCase createProfileStore() {
        return new WaveCreationUseCase(getWaveApi(), createRequestBuilder(),
                getAuthClient(), getUserSession(), getFileCache());
    }

    public WaveRepositories createGroupStore() {
        return new WaveRepositories(getWaveApi(), createRequestBuilder());
    }

    public SocialInfoService createInviteStore() {
        return new SocialInfoService(getStorage());
    }

    public WaveCacheUpdater createHistoryStore() {
        return new WaveCacheUpdater(getWaveApi());
    }

    public AccountRegistrar createMirrorSync() {
        return new AccountRegistrar(getStorage(), getClockSource(), getUserSession(), getFileCache());
    }

    public ChatService createPermissionStore() {
        return new ChatService(getChatDao(), getAuthClient(), getStorage());
    }

    public SessionAdapter createCountStore() {
        return new SessionAdapter(getUserSession());
    }

    public WaveMeetingService createThreadStore() {
        return new WaveMeetingService(getWaveApi());
    }

    public WaveLoader createVoiceChannel() {
        return new WaveLoader(getWaveApi(), getChatDao(),
                getStorage(), getAuthClient(), getUserSession());
    }
}
