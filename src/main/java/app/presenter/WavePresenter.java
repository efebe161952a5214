/*
 * Drives the main contact and wave list. It turns a WaveContacts snapshot into ordered MainContact
 * rows, keeps them in the contacts field backing contactsAdapter, and posts every adapter notice
 * to the main looper. loadContacts and reloadContacts fetch the snapshot, then fill a new list
 * through initContacts or diff it against the current rows through refreshContacts. Both of these
 * run buildContactList, which also updates the wave store and the walkthrough flags as side
 * effects. The other methods handle opening a wave, chat updates, the walkthrough dialog and
 * add-menu animation, and push token checks.
 */
package app.presenter;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obvovo.R;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveContacts;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.navigator.MainNavigatorImpl;

import app.ui.WaveView;
import app.ui.WaveListLayoutListener;
import app.contacts.ContactAdapter;
import app.navigator.MainNavigator;
import app.usecase.ContactsLoader;
import app.usecase.ServiceHolder3;
import app.usecase.ChatCreator;
import app.usecase.ChatMigrationHelper;
import app.usecase.LocationUseCase;
import app.usecase.WaveLoader;
import app.usecase.ChatMessageReader;
import app.usecase.UnidirectionalUseCase;
import app.usecase.AppVersionChecker;
import app.usecase.WaveService2;
import app.usecase.PushTokenSender;
import app.usecase.UseCaseProvider;
import app.usecase.SessionAdapter;
import app.core.UserSettings;
import app.core.WaveStore;
import app.core.WaveFormatter;
import app.core2.PermissionHelper;
import app.core2.AppUpdateHelper;
import app.core2.ContactSyncTask;
import app.concurrent.AppExecutor;
import app.dialog.WaveAlertDialog;
import app.dialog.CurrentUserListener;
import app.callback.ResultCallback;
import app.chat.UserLocalStore;
import app.di.AppComponent;
import app.logging.LoggerFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presenter class for main wave view
 */
public class WavePresenter extends BasePresenter<WaveView, MainNavigator> {

    /**
     * Runs work on the main thread; initContacts and refreshContacts hand their follow-up tasks to
     * it after changing the list.
     */
    @NonNull
    public final AppExecutor uiDispatcher;
    public ContactsLoader contactsLoader;
    /**
     * The rows shown by contactsAdapter: the built list, then the add entry and non-wave users
     * that initContacts appends. It stays null until initContacts first runs, and loadContacts and
     * onChatUpdated test that null to choose a full fill over an in-place update.
     */
    public List<MainContact> contacts;
    public ContactAdapter contactsAdapter;
    public WaveListView waveListView;
    public Bitmap avatarBitmap;

    /**
     * False at construction, so the first toggleWalkthroughAnimation call opens the add options.
     */
    public boolean expanded;
    public SessionAdapter walkthroughState;
    @NonNull
    public final PermissionHelper permissions;
    /**
     * Set to true by buildContactList when the isWendyWave wave is ACTIVE during a first-wave
     * walkthrough; nothing in this class sets it back to false.
     */
    public boolean wendyWaveActive;

    public boolean firstLoad;
    @NonNull
    public UserSettings userSession;
    public ServiceHolder3 waveRepo;
    public ChatMigrationHelper userRepo;
    public ChatCreator chatRepo;
    public LocationUseCase messageRepo;
    public WaveStore listPresenter;
    public ServiceHolder3 numberChecker;
    public WaveLoader waveStore;
    public ChatMessageReader chatMessageRepo;
    public WaveFormatter timeFormatter;
    public UnidirectionalUseCase unidirectionalRepo;
    public AppVersionChecker storage;
    public WaveService2 waveLookup;
    public AppUpdateHelper updateHelper;
    public ContactSyncTask refresher;
    @NonNull
    public PushTokenSender sessionManager;
    @NonNull
    public final UseCaseProvider settings2;

    /**
     * Constructor for WavePresenter class
     *
     * @param view for wave presenter
     */
    public WavePresenter(@NonNull WaveView view,
                         @NonNull MainNavigator navigator,
                         ContactsLoader contactsLoader,
                         @NonNull UserSettings userSession,
                         ServiceHolder3 waveRepo,
                         ChatMigrationHelper userRepo,
                         ChatCreator chatRepo,
                         LocationUseCase messageRepo,
                         WaveStore listPresenter,
                         @NonNull PermissionHelper permissions,
                         ServiceHolder3 numberChecker,
                         WaveLoader waveStore,
                         ChatMessageReader chatMessageRepo,
                         WaveFormatter timeFormatter,
                         UnidirectionalUseCase unidirectionalRepo,
                         AppVersionChecker storage,
                         WaveService2 waveLookup,
                         AppUpdateHelper updateHelper,
                         @NonNull PushTokenSender sessionManager,
                         @NonNull UseCaseProvider settings2,
                         SessionAdapter walkthroughState,
                         ContactSyncTask refresher,
                         @NonNull AppExecutor uiDispatcher) {
        // Only stores the collaborators; nothing is loaded until a load method is called.
        super(view, navigator);
        this.contactsLoader = contactsLoader;
        this.userSession = userSession;
        this.waveRepo = waveRepo;
        this.userRepo = userRepo;
        this.chatRepo = chatRepo;
        this.messageRepo = messageRepo;
        this.listPresenter = listPresenter;
        this.permissions = permissions;
        this.numberChecker = numberChecker;
        this.waveStore = waveStore;
        this.chatMessageRepo = chatMessageRepo;
        this.timeFormatter = timeFormatter;
        this.unidirectionalRepo = unidirectionalRepo;
        this.storage = storage;
        this.waveLookup = waveLookup;
        this.updateHelper = updateHelper;
        this.sessionManager = sessionManager;
        firstLoad = true;
        this.settings2 = settings2;
        this.walkthroughState = walkthroughState;
        this.refresher = refresher;
        this.uiDispatcher = uiDispatcher;
    }

    /**
     * Static method to init the contacts
     *
     * @param wavePresenter Wave Presenter
     * @param contactList   Wave Contact list
     */
    public static void initContacts(WavePresenter wavePresenter, WaveContacts contactList) {
        // The list returned by buildContactList becomes the adapter data itself, so the entries
        // appended below are also part of contacts and come after every built row.
        List<MainContact> mContactList = wavePresenter.buildContactList(contactList);
        wavePresenter.contacts = mContactList;
        // The add entry goes right after the built rows, ahead of the non-wave users. Those users
        // keep the order of getNonWaveUsers, and callers set them on contactList before calling
        // this.
        MainContact openAdd = new MainContact(null, null, null, false, true, null);
        mContactList.add(openAdd);
        // add all nonwaver users
        for (User user : contactList.getNonWaveUsers()) {
            wavePresenter.contacts.add(new MainContact(null, null, null, false, false, user));
        }
        // The list is handed to CurrentUserListener on the main thread only after it is complete.
        wavePresenter.uiDispatcher.runOnMainThread(
                new CurrentUserListener(wavePresenter, wavePresenter.contacts));
    }

    /**
     * Posts to the main looper, so UserErrorRunnable runs on the main thread even when the load
     * failure arrives on another thread.
     */
    public static void showLoadError(WavePresenter wavePresenter, Throwable waveError) {
        new Handler(wavePresenter.getContext().getMainLooper()).post(
                new UserErrorRunnable(wavePresenter, waveError));
    }

    /**
     * Updates the contact list changes for the items a partner have
     */
    public static void refreshContacts(WavePresenter wavePresenter, WaveContacts contacts) {
        // Finds i, the index of the first share entry in the current rows, or contacts.size() when
        // there is none.
        int i = 0;
        boolean itemWaveSharedDetected = false;
        while (i < wavePresenter.contacts.size() && !itemWaveSharedDetected) {
            if (wavePresenter.contacts.get(i).isShareItem()) {
                itemWaveSharedDetected = true;
            } else {
                i++;
            }
        }
        boolean differentList = false;
        // Building the new list also updates the wave store and the walkthrough state, as
        // buildContactList always does.
        List<MainContact> contactList = wavePresenter.buildContactList(contacts);
        // the share item follows the built list, so its position equals the old list length
        if (i != contactList.size() || wavePresenter.contacts == null ||
                contactList.size() != wavePresenter.contacts.size()) {
            differentList = true;
        } else {
            // With the same shape, both lists are walked in step. A matching contact is replaced
            // in place and its row notified when its last-updated value differs, and always when
            // its wave is ACTIVE. The first mismatch marks a structural change and stops the walk;
            // updates made before it stay applied. Example: old [A, B, C] against new [A, B', D]
            // keeps A, replaces B from B', and stops at C versus D.
            int index = 0;
            while (index < contactList.size() && !differentList) {
                if (wavePresenter.contacts.get(index).isTheSameMainContact(contactList.get(index))) {
                    if (!wavePresenter.contacts.get(index).haveTheSameLastUpdated(
                            contactList.get(index)) || (wavePresenter.contacts.get(index).getWave() !=
                            null && wavePresenter.contacts.get(index).getWave().getState() ==
                            WaveStatus.ACTIVE)) {
                        wavePresenter.contacts.get(index).replaceWith(contactList.get(index));
                        wavePresenter.notifyItemChangedAt(index);
                    }
                    index++;
                } else {
                    differentList = true;
                }
            }
        }
        if (differentList) {
            // Any structural change replaces the whole built part and leaves the entries from the
            // share item onward as they are. The list is the adapter's own, so it is changed on the
            // main thread together with the notice of a changed data set.
            new Handler(wavePresenter.getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    wavePresenter.replaceShareItems(contactList);
                    wavePresenter.contactsAdapter.notifyDataSetChanged();
                }
            });
        }
        // RateAppTask is queued on every refresh, whether or not anything changed.
        wavePresenter.uiDispatcher.runOnMainThread(new RateAppTask(wavePresenter, 0));
    }

    /**
     * When expanded, rotates the add button back left, reverses its background transition, slides
     * the list and toolbar back in, and slides the options out to GONE. Otherwise it does the
     * reverse, leaving the toolbar INVISIBLE rather than GONE. The rotation and transition take
     * 200 ms each way, and the button background must be a TransitionDrawable for the cast to
     * work.
     */
    public void toggleWalkthroughAnimation() {
        if (expanded) {
            WaveView waveView = view;
            TransitionDrawable background = (TransitionDrawable) waveView.addButton.getBackground();
            Animation rotation = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.rotate_to_left);
            rotation.setDuration(200L);
            waveView.addButton.startAnimation(rotation);
            background.reverseTransition(200);
            Animation listIn = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.slide_in_bottom);
            waveView.waveList.setAnimation(listIn);
            waveView.waveList.setVisibility(View.VISIBLE);
            Animation headerIn = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.slide_in_top);
            waveView.toolbar.setAnimation(headerIn);
            waveView.toolbar.setVisibility(View.VISIBLE);
            Animation menuOut = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.slide_out_bottom);
            waveView.addOptions.setAnimation(menuOut);
            waveView.addOptions.setVisibility(View.GONE);
        } else {
            WaveView waveView = view;
            TransitionDrawable background = (TransitionDrawable) waveView.addButton.getBackground();
            Animation rotation = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.rotate_to_right);
            rotation.setDuration(200L);
            waveView.addButton.startAnimation(rotation);
            background.startTransition(200);
            Animation headerOut = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.slide_out_top);
            waveView.toolbar.setAnimation(headerOut);
            waveView.toolbar.setVisibility(View.INVISIBLE);
            Animation menuIn = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.slide_in_bottom);
            waveView.addOptions.setAnimation(menuIn);
            waveView.addOptions.setVisibility(View.VISIBLE);
            Animation listOut = AnimationUtils.loadAnimation(waveView.getContext(), R.anim.slide_out_bottom);
            waveView.waveList.setAnimation(listOut);
            waveView.waveList.setVisibility(View.GONE);
        }
        // The flag flips only after the animations start, so each call acts on the state the
        // screen was in before it.
        expanded = !expanded;
    }

    /**
     * Sends single wave action
     *
     * @param waveId           wave id
     * @param memberId         member id
     * @param memberLastUpdate last update
     * @param chatId           chat id
     * @param wendyWave        wave
     * @param isCreated        created
     */
    public final void showWaveDialog(long waveId, String memberId, int memberLastUpdate,
                                long chatId, Wave wendyWave, boolean isCreated) {
        // Only forwards to the model, which builds the dialog.
        model.showWaveSent(waveId, memberId, memberLastUpdate, chatId, wendyWave, isCreated);
    }

    /**
     * Checks push token
     *
     * @param loggedIn logged in firebase user
     */
    public final void checkPushToken(boolean loggedIn) {
        // loggedIn is only logged; the token request below runs either way.
        settings.debug("WavePresenter", "Attempting to check push token with firebase user logged: "
                + loggedIn);
        // getToken completes asynchronously. PushTokenListener is given this task, built with 0 as
        // its second argument, and the logger from the app component, and it is called when the
        // Firebase token task completes.
        PushTokenOrAvatarTask listener = new PushTokenOrAvatarTask(this, 0);
        LoggerFactory loggerFactory = AppComponent.Companion.getInstance3().getFileCache();
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new PushTokenListener(listener,
                        loggerFactory));
    }

    /**
     * Does nothing unless the fragment has an activity. The device must also be below API 29 or
     * have the first permission from getRequiredPermissions granted. At most one of three
     * walkthrough steps then runs, picked in order by the register flag, the login flag and the
     * main-wave-accepted setting.
     */
    public void showFirstScreenDialog() {
        FragmentActivity mainActivity = null;
        if (view != null) {
            mainActivity = view.getActivity();
        }
        // the permission is only requested from Android 10 on
        if (mainActivity != null && !(Build.VERSION.SDK_INT >= 29
                && ContextCompat.checkSelfPermission(mainActivity, permissions.getRequiredPermissions()[0])
                != PackageManager.PERMISSION_GRANTED)) {
            // Registration is checked before login, so a state flagged as both gets the false
            // variant of the dialog, after which the registered flag is cleared.
            if (walkthroughState.isWalkthroughFirstWaveRegister()) {
                view.showWaveDialog(getString2(R.string.walkthrough_first_screen_dialog_title),
                        getString2(R.string.walkthrough_first_screen_dialog_title_highlight),
                        getContext().getResources()
                                .getStringArray(R.array.walkthrough_first_screen_dialog_subtitle),
                        getString2(R.string.walkthrough_first_screen_dialog_button),
                        false);
                ((UserSettings) walkthroughState.source).clearWalkthroughFirstWaveRegister();
            } else if (walkthroughState.isWalkthroughFirstWaveLogin()) {
                // This branch clears the create-wave flag. The login flag itself is cleared only
                // in buildContactList, once the isWendyWave wave is ACTIVE.
                view.showWaveDialog(getString2(R.string.walkthrough_first_screen_dialog_title),
                        getString2(R.string.walkthrough_first_screen_dialog_title_highlight),
                        getContext().getResources()
                                .getStringArray(R.array.walkthrough_first_screen_dialog_subtitle),
                        getString2(R.string.walkthrough_first_screen_dialog_button),
                        true);
                ((UserSettings) walkthroughState.source).clearWalkthroughCreateWave();
            } else if (((UserSettings) walkthroughState.source).isWalkthroughMainWaveAccepted()) {
                // Passes disableClickables the fragment root and the id of the view tagged with
                // the fixed number, or -1 when no view has that tag. It then turns off
                // pull-to-refresh, asks the model for the logout screen, and lets
                // WaveListLayoutListener react to later layout changes of the list.
                View rootLayout = view.getView();
                View wendyView = view.rootView.findViewWithTag("+1212555WAVE");
                view.disableClickables(rootLayout, wendyView != null ? wendyView.getId() : -1);
                view.refreshLayout.setEnabled(false);
                model.showLogout();
                view.waveList.addOnLayoutChangeListener(
                        new WaveListLayoutListener(view));
            }
        }
    }

    /**
     * Opens wave information
     *
     * @param wave       selected
     * @param memberPosition member position
     */
    public void openWave(Wave wave, int memberPosition, boolean showNodeRemoved) {
        // A null wave shows the generic error and reloads through loadContacts instead of opening
        // anything.
        if (wave != null) {
            // All three flags require an ACTIVE wave, and the own user must be a member because
            // getWaveMember's result is dereferenced. Own member state 2 is checked first and
            // always wins, leading to the dialog below. Otherwise the options open when
            // notActivated or hidden holds and expired does not. Example: an ACTIVE wave not
            // active for me, with duration 30, requested duration 60 and own state 1, gives hidden
            // true and expired false, so showWaveOptions runs.
            boolean notActivated = wave.getState() == WaveStatus.ACTIVE &&
                    wave.isWaveActiveForMe(userSession.getOwnUserId());
            boolean expired = wave.getState() == WaveStatus.ACTIVE &&
                    wave.getWaveMember(userSession.getOwnUserId()).getState() == 4;
            boolean hidden = wave.getState() == WaveStatus.ACTIVE &&
                    !wave.isWaveActiveForMe(userSession.getOwnUserId()) &&
                    wave.getDuration() != wave.getRequestedDuration();
            boolean showAuthOptions = false;
            if (wave.getWaveMember(userSession.getOwnUserId()).getState() == 2) {
                showAuthOptions = false;
            } else if ((notActivated || hidden) && !expired) {
                showAuthOptions = true;
            }
            if (showAuthOptions) {
                model.showWaveOptions(wave);
            } else if (wave.getWaveMember(userSession.getOwnUserId()).getState() == 2) {
                // The listener gets the wave's safeId. The dialog is built with the model cast to
                // MainNavigatorImpl, so the model must be that type.
                long cropId = wave.safeId();
                WaveAlertDialog expelledWarning = new WaveAlertDialog(
                        (MainNavigatorImpl) model, null);
                expelledWarning.styledTitle = getString2(R.string.expelled_dialog_title);
                expelledWarning.positiveText = getString2(
                        R.string.expelled_dialog_positive_button);
                expelledWarning.negativeText = getString2(
                        R.string.expelled_dialog_negative_button);
                expelledWarning.listener = new PurchaseListener(this, cropId);
                expelledWarning.show();
            } else {
                // With showNodeRemoved the model also gets the member position; otherwise it gets
                // just the wave.
                if (showNodeRemoved) {
                    model.showWaveRemoved(wave, memberPosition);
                } else {
                    model.showWave(wave);
                }
            }
        } else {
            view.showMessage(R.string.error_generic);
            loadContacts();
        }
    }

    /**
     * Loads partner contacts
     */
    public void loadContacts() {
        view.showProgress();
        // stored is the number of milliseconds since the last sync. Only a nonzero gap under 30000
        // reads through contactsLoader; a gap of 0, or of 30000 or more, runs
        // refresher.syncContacts instead. Example: a sync 12 s ago gives 12000 and the loader
        // path, while 45 s ago gives 45000 and a new sync.
        long stored = timeFormatter.currentTimeMillis() - userSession.getLastSyncTime();
        if (stored != 0 && stored < 30000) {
            contactsLoader.loadContacts(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    WaveContacts data = (WaveContacts) result;
                    // A null list means nothing is set up yet, so the result goes through
                    // initContacts with the non-wave users attached. Later results are diffed by
                    // refreshContacts, then RefreshDoneRunnable is posted to the main looper.
                    if (contacts == null) {
                        data.setNonWaveUsers(getNonWaveUsers());
                        initContacts(WavePresenter.this, data);
                    } else {
                        refreshContacts(WavePresenter.this, data);
                        new Handler(getContext().getMainLooper())
                                .post(new RefreshDoneRunnable(WavePresenter.this));
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    view.hideProgress();
                    view.showMessage(R.string.error_generic);
                }
            });
        } else {
            refresher.syncContacts();
        }
    }

    /**
     * Reload contacts
     */
    public void reloadContacts() {
        // Unlike loadContacts, ignores the last sync time and always builds a new list through
        // initContacts, replacing the contacts field; failures go through showLoadError.
        view.showProgress();
        contactsLoader.loadContacts(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                WaveContacts data = (WaveContacts) result;
                data.setNonWaveUsers(getNonWaveUsers());
                initContacts(WavePresenter.this, data);
            }

            @Override
            public void onFailure(Throwable error) {
                showLoadError(WavePresenter.this, error);
            }
        });
    }

    /**
     * Supplies the users that initContacts appends after the add entry; both load paths set them
     * on the snapshot first.
     */
    public List<User> getNonWaveUsers() {
        return waveRepo.service.getWaveUsers();
    }

    /**
     * Checks if a number is valid
     *
     * @param msisdnNumber to be checked
     * @return boolean
     */
    public final boolean isNumberValid(String msisdnNumber) {
        // The fixed number is accepted without asking numberChecker. msisdnNumber must not be
        // null, because equals is called on it.
        return msisdnNumber.equals("+1212555WAVE") || numberChecker.service.isWaveUser(msisdnNumber);
    }

    /**
     * Checks if a user is expelled from wave
     *
     * @param ghostUser expelled user selected
     * @param position  selected user position
     * @return boolean expelled (true)
     */
    public final boolean isInactiveUser(int position, User ghostUser) {
        // position must be a valid index into contacts. Ids are compared as long values, so equal
        // ids held in different Long objects still match; a row without an inactive user gives
        // false.
        return contacts.get(position).getInactiveUser() != null &&
                contacts.get(position).getInactiveUser().getId().longValue() == ghostUser.getId()
                        .longValue();
    }

    /**
     * Updates the new dialog information when a message is received
     *
     * @param chatId      to be updated
     * @param contactChat to update chat info
     */
    public void onChatUpdated(long chatId, ContactChat contactChat) {
        // With no list yet, a full reload replaces the move.
        if (contacts == null) {
            reloadContacts();
        } else {
            boolean needToUpdate = false;
            // Only the first row whose wave has a safeId equal to chatId is moved. It is removed,
            // a row built from contactChat is inserted at index 0, and moveItem notifies the
            // adapter. Example: a match at index 3 removes that row, inserts the new one at 0, and
            // posts a move from 3 to 0 plus a change at 0. Rows without a wave never match, and
            // with no match the list is left alone.
            for (int i = 0; i < contacts.size() && !needToUpdate; i++) {
                if (contacts.get(i).getWave() != null && contacts.get(i).getWave()
                        .safeId() == chatId) {
                    contacts.remove(i);
                    int position = 0;
                    contacts.add(position, new MainContact(contactChat));
                    moveItem(i, position);
                    needToUpdate = true;
                }
            }
            // Runs whether or not a row matched, so the wave store gets the wave whenever the
            // lookup finds one.
            Wave wave = waveLookup.getWave(chatId);
            if (wave != null) {
                listPresenter.insertWave(wave);
            }
        }
    }

    /**
     * Posts to the main looper so it can be called from any thread; the position is fixed at call
     * time, not when the post runs.
     */
    public final void notifyItemChangedAt(final int position) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            public void run() {
                contactsAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * A real move is notified and the list scrolled to the target. The target row is then marked
     * changed in every case through notifyItemChangedAt, which posts again, so that notice runs in
     * a later message.
     */
    public final void moveItem(final int from, final int to) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            public void run() {
                if (from != to) {
                    contactsAdapter.notifyItemMoved(from, to);
                    view.waveList.scrollToPosition(to);
                }
                notifyItemChangedAt(to);
            }
        });
    }

    /**
     * Builds list of contacts
     *
     * @param waveList all contacts list
     * @return main contacts list
     */
    public final List<MainContact> buildContactList(WaveContacts waveList) {
        long localCurrentUserId;
        List<MainContact> mainContacts = new ArrayList<>();
        List<String> localMsisdnList = new ArrayList<>();
        // Sorts the caller's list of contacts without activity in place, so those users are
        // appended later in sorted order.
        Collections.sort(waveList.getContactsWithoutActivity());
        // With no waves and no chats, no rows are built here. The wave store is started only when
        // the stored direction is valid, and the rows come only from the steps after this block.
        if (waveList.getWaves().size() == 0 && waveList.getContactsChat().size() == 0) {
            Unidirectional direction = unidirectionalRepo.getUnidirectional();
            if (timeFormatter.isDirectionValid(direction)) {
                listPresenter.onStart();
            }
        } else {
            localCurrentUserId = userSession.getOwnUserId();
            List<Long> localSingleWaveUserList = new ArrayList<>();
            List<Long> localWaveUserList = new ArrayList<>();
            List<Long> localDirectChatUserList = new ArrayList<>();
            List<Wave> localGroups = new ArrayList<>();
            List<ContactChat> localGroupChat = new ArrayList<>();
            ArrayList<String> listOfWavesId = new ArrayList<>();
            boolean zeroWaveId = false;
            // Each wave becomes one row. On the way it records: group waves for the member scan
            // below, the partner id of each single wave, whether any single wave has chat id 0,
            // each chat id in localWaveUserList so the chat loop can skip it, and the ids passed
            // to the wave store.
            for (Wave wave : waveList.getWaves()) {
                if (wave.isWaveGroup()) {
                    localGroups.add(wave);
                } else {
                    WaveMember localWaveMember = wave.getWavePartner(localCurrentUserId);
                    if (localWaveMember != null && localWaveMember.getUser() != null) {
                        localSingleWaveUserList.add(localWaveMember.getUser().getId());
                        if (wave.getChatId() != null && wave.getChatId().longValue() == 0) {
                            zeroWaveId = true;
                        }
                    } else {
                        // A single wave without a usable partner is still listed, but its partner
                        // id is missing from the checks below.
                        settings.error("WavePresenter", "Error getting " + localCurrentUserId +
                                " own user id as partner: " + localWaveMember + " in wave " + "" +
                                "id " + wave.getId(), null);
                    }
                }
                // When the cached last message is newer than the wave's last update, the update
                // time moves to that message's time; a last update that fails to parse is logged
                // and left as is.
                ChatMessage lastMessage = chatMessageRepo.getMessage(wave.getChatId());
                if (lastMessage != null) {
                    try {
                        long messageTime = lastMessage.getTimestamp();
                        if (messageTime > timeFormatter.parseTime(wave.getLastUpdate())) {
                            wave.setUpdatedAt(timeFormatter.formatClock(lastMessage.getTimestamp()));
                        }
                    } catch (ParseException e) {
                        settings.warn("WavePresenter", "Error when try to " + "get time with unit", e);
                    }
                }
                // During either first-wave walkthrough, the isWendyWave wave gets the current
                // label as its update time. If it is ACTIVE, the login flag is cleared at once, so
                // later waves, the chat loop and the placement of contacts below see it cleared
                // unless the register flag is set.
                if (walkthroughState.isWalkthroughFirstWaveLogin() || walkthroughState.isWalkthroughFirstWaveRegister()) {
                    if (wave.isWendyWave(localCurrentUserId)) {
                        if (wave.getState() == WaveStatus.ACTIVE) {
                            wendyWaveActive = true;
                            ((UserSettings) walkthroughState.source).clearWalkthroughFirstWaveLogin();
                        }
                        wave.setUpdatedAt(timeFormatter.currentLabel());
                    }
                }
                mainContacts.add(new MainContact(wave));
                localWaveUserList.add(wave.getChatId());
                // A wave's chat id goes to the wave store only when the own member state is not 2,
                // it is not the isWendyWave wave, and the id is not already listed.
                if (wave.getWaveMember(userSession.getOwnUserId()).getState() != 2 && !wave.isWendyWave(localCurrentUserId) && !listOfWavesId.contains(String.valueOf(wave.getChatId()))) {
                    listOfWavesId.add(String.valueOf(wave.getChatId()));
                }
            }
            // A chat whose id is already a wave's chat id is skipped, so a chat backing a wave
            // gets no second row.
            for (ContactChat chat : waveList.getContactsChat()) {
                if (!localWaveUserList.contains(chat.getId())) {
                    if (chat.isChatGroup()) {
                        localGroupChat.add(chat);
                    } else {
                        localDirectChatUserList.add(
                                chat.getChatPartner(localCurrentUserId).getId());
                    }
                    ChatMessage lastMessage = chatMessageRepo.getMessage(chat.safeId());
                    if (lastMessage != null) {
                        try {
                            long lastInteraction = lastMessage.getTimestamp();
                            if (lastInteraction > timeFormatter.parseTime(chat.getLastUpdate())) {
                                chat.setUpdatedAt(timeFormatter.formatClock(lastMessage.getTimestamp()));
                            }
                        } catch (ParseException e) {
                            settings.warn("WavePresenter", "Error when try to get time " + "with unit", e);
                        }
                    }
                    if (chat.isWendyChat(localCurrentUserId)) {
                        if (walkthroughState.isWalkthroughFirstWaveLogin() || walkthroughState.isWalkthroughFirstWaveRegister()) {
                            chat.setUpdatedAt(timeFormatter.currentLabel());
                        }
                        // The isWendyChat chat is listed only with a positive safeId and only when
                        // no single wave had chat id 0, and its id is never passed to the wave
                        // store. Every other chat is listed and its id added once.
                        if (chat.safeId() > 0L && !zeroWaveId) {
                            mainContacts.add(new MainContact(null, chat, null, false, false, null));
                        }
                    } else {
                        mainContacts.add(new MainContact(null, chat, null, false, false, null));
                        if (!listOfWavesId.contains(String.valueOf(chat.getId()))) {
                            listOfWavesId.add(String.valueOf(chat.getId()));
                        }
                    }
                }
            }
            // Exactly one wave store call runs: replaceWaves with waves and ids, addWaves with
            // waves only, deleteWaves with ids only, and the direction check from the empty case
            // when there is neither. The casts need getWaves to return an ArrayList. Example: no
            // waves but two direct chats give ids only, so deleteWaves gets both ids.
            if (waveList.getWaves().size() > 0 && listOfWavesId.size() > 0) {
                listPresenter.replaceWaves((ArrayList<Wave>) waveList.getWaves(), listOfWavesId);
            } else if (waveList.getWaves().size() > 0) {
                listPresenter.addWaves((ArrayList<Wave>) waveList.getWaves());
            } else if (listOfWavesId.size() > 0) {
                listPresenter.deleteWaves(listOfWavesId);
            } else {
                Unidirectional direction = unidirectionalRepo.getUnidirectional();
                if (timeFormatter.isDirectionValid(direction)) {
                    listPresenter.onStart();
                }
            }
            // Rows built so far are sorted by MainContact's natural order; rows added after this
            // keep their insertion order.
            Collections.sort(mainContacts);
            // Members of group waves and group chats, other than the own user, are gathered by
            // msisdn. A member is gathered when isNumberValid accepts it, it is neither a
            // single-wave partner nor a direct-chat partner, and its msisdn is not yet gathered.
            // These members get their own rows further down.
            for (int i = 0; i < localGroups.size(); i++) {
                for (int k = 0; k < localGroups.get(i).getWaveMembers().size(); k++) {
                    User user = localGroups.get(i).getWaveMembers().get(k).getUser();
                    if (user.safeId() != localCurrentUserId) {
                        if (isNumberValid(user.getMsisdn()) && (!localSingleWaveUserList.contains(user.getId()) && !localDirectChatUserList.contains(user.getId()) && !localMsisdnList.contains(user.getMsisdn()))) {
                            localMsisdnList.add(user.getMsisdn());
                        }
                    }
                }
            }
            for (int i = 0; i < localGroupChat.size(); i++) {
                for (int k = 0; k < localGroupChat.get(i).getWaveChatMemberUsers().size(); k++) {
                    User user = localGroupChat.get(i).getWaveChatMemberUsers().get(k);
                    if (user.safeId() != localCurrentUserId) {
                        if (isNumberValid(user.getMsisdn()) && (!localSingleWaveUserList.contains(
                                user.getId())) && !localDirectChatUserList.contains(user.getId())
                                && !localMsisdnList.contains(user.getMsisdn())) {
                            localMsisdnList.add(user.getMsisdn());
                        }
                    }
                }
            }
        }
        // A contact without activity drops any matching gathered msisdn, so that user appears
        // once. Because && binds tighter than ||, the fixed number goes to the front only when a
        // first-wave walkthrough flag is set; every other contact is appended.
        for (User user : waveList.getContactsWithoutActivity()) {
            localMsisdnList.remove(user.getMsisdn());
            if (!user.getMsisdn().equals("+1212555WAVE") || !walkthroughState.isWalkthroughFirstWaveLogin() && !walkthroughState.isWalkthroughFirstWaveRegister()) {
                mainContacts.add(new MainContact(null, null, user, false, false, null));
            } else {
                mainContacts.add(0, new MainContact(null, null, user, false, false, null));
            }
        }
        // The remaining msisdns are resolved through the local user store, which requires
        // userRepo.primary to be a UserLocalStore.
        if (localMsisdnList.size() > 0) {
            for (User user : ((UserLocalStore) userRepo.primary).getUsersInMsisdnList(localMsisdnList)) {
                mainContacts.add(new MainContact(null, null, user, false, false, null));
            }
        }
        // Three fixed entries are inserted at 1, 3 and 5 when the list is long enough, or appended
        // otherwise, and each threshold is checked after the previous insert. Example: 10 rows
        // give entries at 1, 3 and 5, for 13 rows. 2 rows give the first at 1 and the others
        // appended at 3 and 4. An empty list gives them at 0, 1 and 2.
        if (mainContacts.size() >= 1) {
            mainContacts.add(1, new MainContact(true, false));
        } else {
            mainContacts.add(new MainContact(true, false));
        }
        if (mainContacts.size() >= 4) {
            mainContacts.add(3, new MainContact(null, null, null, true, false, null));
        } else {
            mainContacts.add(new MainContact(null, null, null, true, false, null));
        }
        if (mainContacts.size() >= 7) {
            mainContacts.add(5, new MainContact(false, true));
        } else {
            mainContacts.add(new MainContact(false, true));
        }
        return mainContacts;
    }

    /**
     * Refresh share items on contact list
     *
     * @param contactList refresh contact list
     */
    public final void replaceShareItems(List<MainContact> contactList) {
        // Removes rows from the front of contacts up to, but not including, the first share entry,
        // or every row when there is none. contactList is then put at the front in its own order,
        // by adding its elements from last to first at index 0. Example: [A, B, S, X] with [C, D]
        // becomes [C, D, S, X].
        boolean removed = false;
        while (contacts.size() > 0 && !removed) {
            if (contacts.get(0).isShareItem()) {
                removed = true;
            } else {
                contacts.remove(0);
            }
        }
        int position = 0;
        for (int i = contactList.size() - 1; i >= position; i--) {
            contacts.add(position, contactList.get(i));
        }
    }

    /**
     * Show profile picture
     */
    public final void showAvatar() {
        // Only a bitmap that has been set is shown; without one the current image stays.
        if (avatarBitmap != null) {
            view.profileAvatar.setImageBitmap(avatarBitmap);
        }
    }

    /**
     * Each resume asks the model to hide the drawer.
     */
    public void onResume() {
        model.hideDrawer();
    }

    /**
     * Wave view interface for wave items
     */
    public interface WaveListView {
    }
}
