/*
 * Hosts the app's main screen: a two-page pager with the wave list on page 0 and the profile on
 * page 1, plus a search container that can be shown in place of the pager. onCreate builds the
 * pager and creates push receivers whose listeners reach into the wave list's presenter to rename,
 * reorder, insert or reload its rows. onResume registers those receivers and onPause unregisters
 * them, so list updates arrive only while the screen is in the foreground. The navigator callbacks
 * open other screens, several with request codes. onActivityResult stores one qualifying result,
 * and onPostResume consumes it once, dispatching on the request code.
 */
package com.obvovo.navigator;

import app.ui.BaseViewFragment;
import app.ui.ProfileView;
import app.ui.ListFragment;
import app.ui.SearchFragment;
import app.ui.WaveView;

import app.contacts.ContactAdapter;

import app.core.AppPreferences;

import app.core2.FacebookHelper;
import app.core2.MainThreadExecutor;
import app.core2.PermissionHelper;

import app.di.AppComponent;

import app.dialog.WaveAlertDialog;

import app.belvalio.BelvalioAddress;

import app.navigator.BaseNavigatorActivity;
import app.navigator.MainDialogListener;
import app.navigator.MainNavigator;
import app.navigator.UserSelectNavigator;

import app.presenter.ActivityResultAction;
import app.presenter.BasePresenter;
import app.presenter.BelvalioPromptAction;
import app.presenter.InviteFunction;
import app.presenter.NotifyInsertedRunnable;
import app.presenter.RateAppTask;
import app.presenter.ProfilePresenter4;
import app.presenter.ProfileStateSelector;
import app.presenter.WavePresenter;

import app.push.AppReceivers;
import app.push.ChatReceiver;
import app.push.GroupEventReceiver;
import app.push.MessageReceiver;
import app.push.WaveEventReceiver;
import app.push.WaveReceiver;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.obvovo.R;
import com.obvovo.components.LockableViewPager;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveMember;
import com.obvovo.data.entity.WaveStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity, manages container for tabs and search fragment, receivers that trigger updates in WaveView (chats list)
 */
public class MainNavigatorImpl extends BaseNavigatorActivity implements MainNavigator, UserSelectNavigator, PermissionHelper.PermissionCallback{

    /**
     * requestCode, resultCode and resultData form a one-slot mailbox that onActivityResult fills
     * and onPostResume drains; a second result stored before onPostResume runs overwrites the
     * first.
     */
    public @Nullable Integer requestCode; // A null value means we haven't received a response yet
    public @Nullable Intent resultData;
    /**
     * Meaningful only while requestCode is non-null; it is never cleared, because onPostResume
     * reads it only after checking requestCode.
     */
    public int resultCode;
    public FrameLayout searchContainer;
    /**
     * Created anew on each showMainTabs call; while it is still null, onActivityResult logs
     * Facebook results as lost instead of forwarding them.
     */
    public @Nullable CallbackManager callbackManager;

    /**
     * All five receivers are built once in onCreate and are registered in each onResume and
     * unregistered in each onPause.
     */
    public MessageReceiver chatMessageReceiver;
    public WaveEventReceiver waveModifiedReceiver;
    /**
     * The new-wave and new-chat receivers are registered through AppReceivers and tracked by
     * static registered flags on their classes, so onPause calls unregisterReceiver only when a
     * registration is outstanding.
     */
    public WaveReceiver newWaveReceiver;
    public ChatReceiver newChatReceiver;

    public GroupEventReceiver groupReceiver;


    public LockableViewPager viewPager;
    /**
     * Index 0 must stay the wave list and index 1 the profile, because every cast in this class
     * relies on that order. The pager adapter replaces these initial instances with the fragments
     * it actually attaches, so the presenter lookups reach the live pages.
     */
    public BaseViewFragment[] fragments = {new WaveView(), new ProfileView()};
    public MainPagerAdapter pagerAdapter;

    /**
     * Stays null until the first onResume creates it, so hideMembers and onBackPressed depend on a
     * resume having already happened.
     */
    public SearchFragment searchFragment;

    /**
     * Both flags come from launch extras read in onCreate and are reset in the next onResume, so
     * each shortcut action runs once.
     */
    public boolean shortcutWave;
    public boolean shortcutGroup;

    @Override

    public void onPause() {
        // Each unregister here mirrors a registration made in onResume, and all of them happen
        // before super.onPause.
        chatMessageReceiver.unregister(this);
        waveModifiedReceiver.unregister(this);
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the static flag guards the call and is cleared afterwards.
        if (WaveReceiver.registered) {
            unregisterReceiver(newWaveReceiver);
            WaveReceiver.registered = false;
        }
        groupReceiver.unregister(this);
        if (ChatReceiver.registered) {
            unregisterReceiver(newChatReceiver);
            ChatReceiver.registered = false;
        }
        super.onPause();
    }



    @Override

    public void onResume() {
        super.onResume();

        // lazy load search fragment
        if (searchFragment == null) {
            // On the first resume the search fragment is a ListFragment placed into the search
            // container; later resumes only rebuild its recycler, so the fragment is not added
            // twice.
            searchFragment = new ListFragment();
            replaceFragment(R.id.flSearch, searchFragment);
        } else {
            searchFragment.setupRecycler();
        }

        // Register a broadcast receiver to handle an incoming chat message notification
        IntentFilter chatMessageFilter = new IntentFilter();
        chatMessageFilter.addAction("com.obvovo.muc.NEW_MESSAGE");
        // Any new group-chat message reaches the listener built in onCreate, which moves the
        // matching row to the top of the wave list.
        chatMessageReceiver.register(this, chatMessageFilter);

        // Register a broadcast receiver for server events
        IntentFilter waveFilter = new IntentFilter();
        // Wave changes, declines, cancellations and renames all go to the one WaveEventReceiver,
        // which calls a separate listener method for each.
        waveFilter.addAction("com.obvovo.push.WAVE_MODIFIED");
        waveFilter.addAction("com.obvovo.push.NEW_WAVE_DECLINE");
        waveFilter.addAction("com.obvovo.push.NEW_WAVE_CANCEL");
        waveFilter.addAction("com.obvovo.push.ACTION_WAVE_NAME_CHANGED");
        waveModifiedReceiver.register(this, waveFilter);

        IntentFilter newWaveFilter = new IntentFilter();
        newWaveFilter.addAction("com.obvovo.push.NEW_WAVE");
        // The flag is set before registering so that onPause knows there is a registration to
        // undo.
        WaveReceiver.registered = true;
        AppReceivers.registerNotExported(this, newWaveReceiver, newWaveFilter);

        IntentFilter groupFilter = new IntentFilter();
        groupFilter.addAction("com.obvovo.push.ACTION_USER_ADDED_TO_GROUP");
        groupFilter.addAction("com.obvovo.push.USER_REMOVED_FROM_GROUP");
        groupFilter.addAction("com.obvovo.push.ACTION_GROUP_NAME_CHANGED");
        groupReceiver.register(this, groupFilter);

        IntentFilter newChatFilter = new IntentFilter();
        newChatFilter.addAction("com.obvovo.push.NEW_CHAT");
        // Same pattern as the new-wave receiver: the flag is raised here and lowered in onPause
        // after unregistering.
        ChatReceiver.registered = true;
        AppReceivers.registerNotExported(this, newChatReceiver, newChatFilter);

        checkGpsEnabled();

        // Show change password dialog if needed
        if (!((AppPreferences) AppComponent.getInstance().getUserSession()).isAppPasswordSet()) {
            // The dialog cannot be cancelled, so the user can only leave it through its positive
            // button, which MainDialogListener handles.
            WaveAlertDialog dialog = new WaveAlertDialog(this, null);
            dialog.title = getString(R.string.change_password_screen_mandatory_dialog_title);
            dialog.body = getString(R.string.change_password_screen_mandatory_dialog_body);
            dialog.positiveText = getString(R.string.btn_great);
            dialog.setCancelable(false);
            dialog.listener = new MainDialogListener(this);
            dialog.show();
        }

        if (shortcutWave) {
            // The flag is cleared before the action runs, so a later resume does not show the
            // walkthrough again.
            shortcutWave = false;
            ((WaveView) fragments[0]).showWalkthroughWhenReady();
        }
        if (shortcutGroup) {
            shortcutGroup = false;
            // Uses the same intent and request code 1 as hideMainTabs; the result is handled in
            // onPostResume, which then opens group creation with the chosen users.
            Intent intent = new Intent(MainNavigatorImpl.this, EditGroupMembersNavigatorImpl.class);
            intent.putExtra("parent_activity", "main_activity");
            startActivityForResult(intent, 1);
        }

        // Clear all notifications
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_main);
        // Both extras default to false for a normal launch; only the launcher shortcuts published
        // by shortcutGroupSync set them.
        shortcutGroup = getIntent().getBooleanExtra("shortcutGroup", false);
        shortcutWave = getIntent().getBooleanExtra("shortcutWave", false);

        if (shortcutGroup || shortcutWave) {
            // A shortcut launch by a user who has not registered yet is sent to the splash screen, and
            // the whole task is finished.
            if (!((AppPreferences) AppComponent.getInstance().getUserSession()).isRegistered()) {
                startActivity(new Intent(MainNavigatorImpl.this, SplashNavigatorImpl.class));
                // finishAffinity finishes this activity and the ones below it in the task, leaving
                // only the splash screen that was just started.
                finishAffinity();
            }
        }

        // Init tabs and pager
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        searchContainer = findViewById(R.id.flSearch);
        viewPager = findViewById(R.id.vpContainer);
        // With only two pages, an offscreen limit of 2 keeps both the wave list and the profile
        // alive, so their presenters remain reachable from the receivers.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);



        // Reorders the wave list when a chat message arrives, working directly on the adapter's
        // items instead of the presenter's contacts list.
        chatMessageReceiver = new MessageReceiver(new MessageReceiver.MessageListener() {
            @Override
            public void onNewMessage(ChatMessage chatMessage) {
                // The presenter is null until the wave view has created it; in that case the
                // message is ignored here.
                BasePresenter basePresenter = ((WaveView) fragments[0]).presenter;
                if (basePresenter != null) {
                    ContactAdapter adapter = ((WavePresenter) basePresenter).contactsAdapter;
                    if (adapter != null) {
                        // Move the chat that received the message to the top of the list
                        MainContact contact = null;
                        // The loop has no early exit, so every matching row gets a new timestamp
                        // and the last match is the one moved. For items [A, B, C] with a message
                        // for C's chat, C's updatedAt becomes the current label and the list
                        // becomes [C, A, B].
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (adapter.isWave(i)) {
                                // The message carries its chat id as a String, so the wave's
                                // numeric chat id is converted with String.valueOf before the
                                // comparison.
                                if (String.valueOf(adapter.items.get(i).getWave().getChatId()).equals(chatMessage.getChatId())) {
                                    adapter.items.get(i).getWave().setUpdatedAt(adapter.dateProvider.currentLabel());
                                    contact = adapter.items.get(i);
                                }
                            } else if (adapter.isContactChat(i)
                                    && String.valueOf(adapter.items.get(i).getContactChat().getId()).equals(chatMessage.getChatId())) {
                                adapter.items.get(i).getContactChat().setUpdatedAt(adapter.dateProvider.currentLabel());
                                contact = adapter.items.get(i);
                            }
                        }
                        if (contact != null) {
                            adapter.items.remove(contact);
                            adapter.items.add(0, contact);
                            // A full data-set refresh redraws every row instead of animating a
                            // single move.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onMessageSent(ChatMessage chatMessage) {

            }
        });



        waveModifiedReceiver = new WaveEventReceiver(new WaveEventReceiver.WaveEventListener() {
            @Override
            public void onWaveNameChanged(long waveId, String title) {
                WavePresenter wavePresenter = (WavePresenter) ((WaveView) fragments[0]).presenter;
                if (wavePresenter != null && wavePresenter.contacts != null) {
                    boolean updated = false;
                    // The updated flag stops the scan at the first wave with this id, and only
                    // that row is redrawn.
                    for (int i = 0; i < wavePresenter.contacts.size() && !updated; i++) {
                        // Rows that hold a contact chat return null from getWave, so they are
                        // skipped before safeId is compared.
                        if (wavePresenter.contacts.get(i).getWave() != null && wavePresenter.contacts.get(i).getWave().safeId() == waveId) {
                            wavePresenter.contacts.get(i).getWave().setTitle(title);
                            wavePresenter.notifyItemChangedAt(i);
                            updated = true;
                        }
                    }
                }

            }

            @Override
            public void onWaveDeclined(long waveId, ContactChat user) {
                BasePresenter basePresenter = ((WaveView) fragments[0]).presenter;
                if (basePresenter != null) {
                    ((WavePresenter) basePresenter).onChatUpdated(waveId, user);
                }

            }

            @Override
            public void onWaveCancelled(long waveId, ContactChat user) {
                BasePresenter basePresenter = ((WaveView) fragments[0]).presenter;
                if (basePresenter != null) {
                    ((WavePresenter) basePresenter).onChatUpdated(waveId, user);
                }
            }

            @Override
            public void onWaveModified(long waveId) {
                BasePresenter basePresenter = ((WaveView) fragments[0]).presenter;
                if (basePresenter != null) {
                    WavePresenter wavePresenter = (WavePresenter) basePresenter;
                    if (wavePresenter.contacts == null) {
                        // If the contacts have not loaded yet, a full reload picks up the change
                        // instead of a move.
                        wavePresenter.reloadContacts();
                    } else {
                        // Move the modified wave to the top of the list
                        boolean moved = false;
                        for (int i = 0; i < wavePresenter.contacts.size() && !moved; i++) {
                            // The replacement row is built from waveLookup's current copy of the
                            // wave rather than from the old row. For the wave at index 3 in [a, b,
                            // c, W, d], the list becomes [W', a, b, c, d] and moveItem(3, 0)
                            // animates the move.
                            if (wavePresenter.contacts.get(i).getWave() != null && wavePresenter.contacts.get(i).getWave().safeId() == waveId) {
                                wavePresenter.contacts.remove(i);
                                wavePresenter.contacts.add(0, new MainContact(wavePresenter.waveLookup.getWave(waveId)));
                                wavePresenter.moveItem(i, 0);
                                moved = true;
                            }
                        }
                    }
                }
            }
        });

        newWaveReceiver = new WaveReceiver(new WaveReceiver.WaveListener() {
            @Override
            public void onNewWave(long waveId) {
                // Places a newly received wave at the top of the list, replacing an older row for
                // the same partner or group when one exists.
                BasePresenter basePresenter = ((WaveView) fragments[0]).presenter;
                if (basePresenter != null) {
                    WavePresenter wavePresenter = (WavePresenter) basePresenter;
                    Wave wave = wavePresenter.waveLookup.getWave(waveId);
                    // When the contacts are not loaded or the lookup has no wave for this id, the
                    // listener falls back to a full reload.
                    if (wavePresenter.contacts != null && wave != null) {
                        // The current user's id is needed to pick the other member out of each
                        // one-to-one wave or chat.
                        long currentUserId = wavePresenter.userSession.getOwnUserId();
                        boolean moved;
                        if (!wave.isWaveGroup()) {
                            // Replace an existing entry with the same partner by the new wave
                            WaveMember wavePartner = wave.getWavePartner(currentUserId);
                            moved = false;
                            for (int i = 0; i < wavePresenter.contacts.size() && !moved; i++) {
                                if ((wavePresenter.contacts.get(i).getContactChat() != null
                                        && !wavePresenter.contacts.get(i).getContactChat().isChatGroup()
                                        && wavePresenter.contacts.get(i).getContactChat().getChatPartner(Long.valueOf(currentUserId)).getId()
                                        .longValue() == wavePartner.getUser().getId().longValue())
                                        || wavePresenter.isInactiveUser(i, wavePartner.getUser())
                                        || (wavePresenter.contacts.get(i).getWave() != null
                                        && !wavePresenter.contacts.get(i).getWave().isWaveGroup()
                                        && wavePresenter.contacts.get(i).getWave().getWavePartner(currentUserId).getUser().getId().longValue()
                                        == wavePartner.getUser().getId().longValue())) {
                                    wavePresenter.contacts.remove(i);
                                    wavePresenter.contacts.add(0, new MainContact(wave));
                                    wavePresenter.moveItem(i, 0);
                                    moved = true;
                                }
                            }
                        } else {
                            // Replace an existing entry of the same group by the new wave
                            moved = false;
                            for (int i = 0; i < wavePresenter.contacts.size() && !moved; i++) {
                                // Because && binds tighter than ||, this reads as: a contact chat
                                // whose id equals the wave's chat id, or a wave with the same id.
                                if (wavePresenter.contacts.get(i).getContactChat() != null
                                        && wavePresenter.contacts.get(i).getContactChat().safeId() == wave.getChatId().longValue()
                                        || wavePresenter.contacts.get(i).getWave() != null
                                        && wavePresenter.contacts.get(i).getWave().getId().equals(wave.getId())) {
                                    wavePresenter.contacts.remove(i);
                                    wavePresenter.contacts.add(0, new MainContact(wave));
                                    wavePresenter.moveItem(i, 0);
                                    moved = true;
                                }
                            }
                        }
                        if (!moved) {
                            // With no row to replace, the wave is inserted at the top. The
                            // insertion notice is posted to the presenter context's main looper
                            // rather than sent directly, and the list then scrolls to the new row.
                            wavePresenter.contacts.add(0, new MainContact(wave));
                            new Handler(wavePresenter.getContext().getMainLooper()).post(new NotifyInsertedRunnable(wavePresenter, 0));
                            ((WaveView) wavePresenter.view).waveList.smoothScrollToPosition(0);
                        }
                        // This runs whether the wave replaced a row or was inserted, removing the
                        // entry from the list presenter by its chat id as a String.
                        wavePresenter.listPresenter.removeWave(String.valueOf(wave.getChatId()));
                    } else {
                        wavePresenter.reloadContacts();
                    }
                }
            }
        });

        // The listener only keeps this activity; the new-chat handling goes through that
        // reference.
        newChatReceiver = new ChatReceiver(new NewChatListener(this));

        groupReceiver = new GroupEventReceiver(new GroupEventReceiver.GroupListener() {
            @Override
            public void onUsersAdded(long groupId, List<String> userIds) {
                BasePresenter basePresenter = ((WaveView) fragments[0]).presenter;
                if (basePresenter != null) {
                    ((WavePresenter) basePresenter).reloadContacts();
                }
            }

            @Override
            public void onUsersRemoved(long groupId, List<String> userIds) {
                BasePresenter basePresenter = ((WaveView) fragments[0]).presenter;
                if (basePresenter != null) {
                    ((WavePresenter) basePresenter).reloadContacts();
                }
            }

            @Override
            public void onGroupNameChanged(long groupId, String title) {
                WavePresenter wavePresenter = (WavePresenter) ((WaveView) fragments[0]).presenter;
                if (wavePresenter != null && wavePresenter.contacts != null) {
                    boolean updated = false;
                    for (int i = 0; i < wavePresenter.contacts.size() && !updated; i++) {
                        // Group renames match contact-chat rows only, by safeId; the scan stops at
                        // the first match and only that row is redrawn.
                        if (wavePresenter.contacts.get(i).getContactChat() != null && wavePresenter.contacts.get(i).getContactChat().safeId() == groupId) {
                            wavePresenter.contacts.get(i).getContactChat().setTitle(title);
                            wavePresenter.notifyItemChangedAt(i);
                            updated = true;
                        }
                    }
                }
            }
        });

        // Runs on every create; because the shortcut ids are fixed, republishing updates the same
        // two shortcuts.
        shortcutGroupSync();

    }


    /**
     * Publishes the two launcher shortcuts that reopen this screen with the shortcutWave and
     * shortcutGroup extras read in onCreate.
     */
    public void shortcutGroupSync() {
        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
        shortcuts.add(new ShortcutInfoCompat.Builder(this, "shortcutWave")
                .setShortLabel(getString(R.string.main_wave_anyone))
                .setIcon(IconCompat.createWithResource(this, R.drawable.ic_wave_anyone))
                .setIntent(new Intent(this, MainNavigatorImpl.class).setAction(Intent.ACTION_VIEW)
                        .putExtra("shortcutWave", true))
                .build());
        shortcuts.add(new ShortcutInfoCompat.Builder(this, "shortcutGroup")
                .setShortLabel(getString(R.string.main_create_group))
                .setIcon(IconCompat.createWithResource(this, R.drawable.ic_create_group))
                .setIntent(new Intent(this, MainNavigatorImpl.class).setAction(Intent.ACTION_VIEW)
                        .putExtra("shortcutGroup", true))
                .build());
        // addDynamicShortcuts updates shortcuts that already exist with the same ids instead of
        // adding duplicates.
        ShortcutManagerCompat.addDynamicShortcuts(this, shortcuts);
    }

    @Override
    public void setSearchable(boolean searchable) {

    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public void showRating() {
        startActivity(new Intent(this, ChooseTheWayNavigatorImpl.class));
    }

    @Override
    public void showNewChat() {
        int currentTabIndex = viewPager.getCurrentItem();
        // On the first tab nothing happens; from any other tab the pager returns to the wave list
        // and the wave view retries its pending work.
        if (currentTabIndex != 0) {
            viewPager.setCurrentItem(0);
            ((WaveView) fragments[0]).retryWhenReady(false);
        }
    }

    @Override
    public void showChatsEmpty() {
        startActivity(new Intent(this, SpreadTheWordNavigatorImpl.class));
    }

    @Override
    public void showLogout() {
        // Locks page swiping; hideDrawer unlocks it again.
        viewPager.setSwipeable(false);
    }

    @Override
    public void showPrompt() {
        startActivity(new Intent(this, InviteFriendsNavigatorImpl.class));
    }

    @Override
    public void showNotifications() {
        String url = getString(R.string.url_legal);
        Intent intent = new Intent(this, BrowserNavigatorImpl.class);
        intent.putExtra("browser_url", url);
        intent.putExtra("action_bar_title", R.string.profile_option_legal);
        startActivity(intent);
    }

    @Override
    public void showAbout() {
        startActivity(new Intent(this, AdsNavigatorImpl.class));
    }

    @Override
    public void hideAbout() {
        String url = getString(R.string.url_faq);
        Intent intent = new Intent(this, BrowserNavigatorImpl.class);
        intent.putExtra("browser_url", url);
        intent.putExtra("action_bar_title", R.string.profile_option_faq);
        startActivity(intent);
    }

    @Override
    public void showInbox() {
        refreshSession();
    }

    @Override
    public void showContactsLoading() {
        startActivity(new Intent(this, AboutNavigatorImpl.class));
    }

    @Override
    public void showContactsError() {
        startActivity(new Intent(this, UnidirectionalNavigatorImpl.class));
    }

    @Override
    public void showMembers() {
        startActivity(new Intent(this, CreditsNavigatorImpl.class));
    }

    @Override
    public void hideMembers() {
        // Shows the search field and container while hiding the pager; onBackPressed undoes this
        // on the first tab.
        searchFragment.showSearchEditText();
        searchContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void showDrawer() {
        // The activity is started from the profile fragment so that request code 1001 returns to
        // that fragment's onActivityResult. The isAdded check matters because a detached fragment
        // cannot start an activity for a result.
        if (fragments[1].isAdded()) {
            Intent intent = new Intent(this, ChangeProfilePictureNavigatorImpl.class);
            fragments[1].startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void hideDrawer() {
        viewPager.setSwipeable(true);
    }

    @Override
    public void showMainTabs() {
        // Each login attempt replaces the previous manager, and onActivityResult forwards Facebook
        // request codes to the most recent one.
        callbackManager = CallbackManager.Factory.create();

        AppComponent.getInstance().createJobQueue().loginWithFacebook(this, callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile page may not be attached when the callback fires, so the profile is
                // refreshed and the message shown only if it is.
                if (fragments[1].isAdded()) {
                    ProfilePresenter4 profilePresenter = (ProfilePresenter4) ((ProfileView) fragments[1]).presenter;
                    profilePresenter.waveUseCase.requestProfile();
                    profilePresenter.view.showMessage(R.string.profile_option_facebook_connected);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // On a login error the helper logs the Facebook session out, the error is reported
                // to analytics, and the user sees a message only while the profile page is
                // attached.
                FacebookHelper.logOut2();
                analytics.logError("MainNavigatorImpl", "Facebook login error", error);
                if (fragments[1].isAdded()) {
                    ((ProfilePresenter4) ((ProfileView) fragments[1]).presenter).view.showMessage(R.string.error_login_facebook);
                }
            }
        });
    }

    @Override
    public void hideMainTabs() {
        Intent intent = new Intent(MainNavigatorImpl.this, EditGroupMembersNavigatorImpl.class);
        intent.putExtra("parent_activity", "main_activity");
        // Request code 1 sends the chosen members through onPostResume, which opens group
        // creation, whose own result (code 0) creates the group.
        startActivityForResult(intent, 1);
    }

    @Override
    public void showPendingRequests() {
        // Switches to the profile page; the presenter call is skipped when the profile presenter
        // does not exist yet.
        viewPager.setCurrentItem(1);
        BasePresenter basePresenter = ((ProfileView) fragments[1]).presenter;
        if (basePresenter != null) {
            ProfilePresenter4 profilePresenter = (ProfilePresenter4) basePresenter;
            profilePresenter.isLoggedInState.select(ProfileStateSelector.INSTANCE, new BelvalioPromptAction(profilePresenter));
        }
    }

    @Override
    public void showContacts() {
        // Request code 5 shows the success dialog in onPostResume, but only when the result is
        // RESULT_OK.
        startActivityForResult(new Intent(this, ChangePasswordNavigatorImpl.class), 5);
    }

    @Override
    public void showFilterDialog(BelvalioAddress belvalioAddress) {
        String address = belvalioAddress.value;
        Intent intent = new Intent(MainNavigatorImpl.this, BelvalioActivity.class);
        // The address is normalized and rewrapped before it is passed on, so the opened screen
        // never gets the raw value.
        belvalioAddress = new BelvalioAddress(BelvalioAddress.Companion.normalize(address));
        intent.putExtra("arg_belvalio_address", belvalioAddress);
        startActivity(intent);
    }

    @Override
    public void showContactUpdate(ContactChat contactChat, int currentPosition) {
        Intent intent = new Intent(this, WaveConfigurationNavigatorImpl.class);
        intent.putExtra("contact_chat", contactChat);
        intent.putExtra("current_position", currentPosition);
        // Request code 2 sends the result to the branch in onPostResume that reads a wave and a
        // position.
        startActivityForResult(intent, 2);
    }

    @Override
    public void showWaveOptions(Wave wave) {
        Intent intent = new Intent(this, MapNavigatorImpl.class);
        intent.putExtra("wave", wave);
        intent.putExtra("parent_activity", "main_activity");
        startActivity(intent);
    }

    @Override
    public void showWave(Wave wave) {
        Intent intent = new Intent(this, WaveConfigurationNavigatorImpl.class);
        intent.putExtra("wave", wave);
        // Expired waves use request code 2, whose result branch rebuilds the row from a wave; all
        // other states use code 3, which rebuilds it from a contact chat.
        if (wave.getState() == WaveStatus.EXPIRED) {
            startActivityForResult(intent, 2);
        } else {
            startActivityForResult(intent, 3);
        }

    }

    @Override
    public void showUserBadge(User user, int currentPosition) {
        Intent intent = new Intent(this, WaveConfigurationNavigatorImpl.class);
        intent.putExtra("user", user);
        intent.putExtra("current_position", currentPosition);
        startActivityForResult(intent, 2);
    }

    @Override
    public void openUserProfile(User user) {
        Intent intent = new Intent(this, ProfileNonWaveUserNavigatorImpl.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void setSearchResult(BaseEntity baseEntity) {
        // onBackPressed runs first, so search is left through the same branch logic as a back
        // press before the result is opened.
        onBackPressed();
        if (baseEntity instanceof Wave) {
            ((WavePresenter) ((WaveView) fragments[0]).presenter).openWave(((Wave) baseEntity), 0, false);
        } else if (baseEntity instanceof User) {
            User user = (User) baseEntity;
            // A user with a null or zero id opens the plain profile screen, and any other user
            // opens wave configuration. For example, id 0 goes to the profile and id 42 goes to
            // configuration.
            if (user.getId() == null || (user.getId() == null || user.getId() == 0)) {
                Intent intent = new Intent(this, ProfileNonWaveUserNavigatorImpl.class);
                intent.putExtra("user", user);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, WaveConfigurationNavigatorImpl.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        }
    }

    @Override
    public void showWaveSent(long chatId, String chatTitle, int countPeople, long currentUserId, Wave wave, boolean isGroup) {
        Intent intent = new Intent(this, ChatNavigatorImpl.class);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_title", chatTitle);
        intent.putExtra("chat_count_people", countPeople);
        intent.putExtra("parent_activity", "main_activity");
        intent.putExtra("user_id", currentUserId);
        intent.putExtra("wave", wave);
        intent.putExtra("is_group", isGroup);
        startActivity(intent);
    }

    @Override
    public void showChatTitle(String mImagePath) {
        WaveView waveView = (WaveView) fragments[0];
        // The path is parsed as a Uri and loaded through MediaStore into the presenter's avatar;
        // any exception is logged and the avatar is left as it was.
        Uri mImageUri = Uri.parse(mImagePath);
        if (waveView.isAdded()) {
            WavePresenter wavePresenter = (WavePresenter) waveView.presenter;
            try {
                // The content resolver comes from the presenter's model, which is cast to
                // BaseNavigatorActivity to reach its application context.
                wavePresenter.avatarBitmap = MediaStore.Images.Media.getBitmap(((BaseNavigatorActivity) wavePresenter.model).getApplicationContext().getContentResolver(), mImageUri);
                wavePresenter.showAvatar();
            } catch (Exception e) {
                wavePresenter.settings.logError("WavePresenter", "Failed to load " + mImageUri, e);
            }
        }
    }

    @Override
    public void showWaveRemoved(Wave wave, int currentPosition) {
        Intent intent = new Intent(this, WaveConfigurationNavigatorImpl.class);
        intent.putExtra("wave", wave);
        intent.putExtra("current_position", currentPosition);
        // Uses the same request-code rule as showWave, and also passes the row position so that
        // the result can move that row.
        if (wave.getState() == WaveStatus.EXPIRED) {
            startActivityForResult(intent, 2);
        } else {
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void showUserProfile(User user) {
        Intent intent = new Intent(this, ProfileNonWaveUserNavigatorImpl.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void onAllPermissionsGranted() {
        analytics.logDebug("MainNavigatorImpl", "All permission granted");
    }

    @Override
    public void onPermissionGranted(String name) {
        analytics.logDebug("MainNavigatorImpl", "Permission " + name + " granted");
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: an expanded walkthrough collapses, another tab
        // returns to the first tab, a visible search closes and clears its input, and otherwise
        // the activity finishes. A null wave presenter counts as not expanded.
        if (((WaveView) fragments[0]).presenter != null ? ((WavePresenter) ((WaveView) fragments[0]).presenter).expanded : false) {
            ((WavePresenter) ((WaveView) fragments[0]).presenter).toggleWalkthroughAnimation();
        } else {
            int currentTabIndex = viewPager.getCurrentItem();
            if (currentTabIndex != 0) {
                viewPager.setCurrentItem(0);
            } else {
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    searchContainer.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    searchFragment.searchInput.setText("");
                    hideKeyboard();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook login results go to the callback manager and never reach the request-code
        // mailbox.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                analytics.logWarning("MainNavigatorImpl", "Lost facebook callback", null);
            }

        } else if (resultCode == RESULT_OK || requestCode == 7) {
            // Handling is deferred to onPostResume, which runs after the activity and its
            // fragments have resumed.
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            resultData = data;
        }
    }

    @Override

    public void onPostResume() {
        super.onPostResume();

        if (requestCode != null) {
            // Invalidate activity result
            int requestCode = this.requestCode;
            Intent resultData = this.resultData;
            int resultCode = this.resultCode;
            this.requestCode = null;
            this.resultData = null;

            // Request codes without a case here, such as Facebook ones or codes stored only as
            // RESULT_OK, are dropped once cleared.
            switch (requestCode) {
                case 0:
                    if (resultData != null) {
                        String title = resultData.getStringExtra("group_title");
                        ArrayList<User> users = (ArrayList<User>) resultData.getSerializableExtra("users");
                        WavePresenter wavePresenter = (WavePresenter) ((WaveView) fragments[0]).presenter;
                        // Under the key createNewGroup, the executor pairs RateAppTask for the
                        // wave presenter with an InviteFunction that receives the chosen users and
                        // the group title.
                        MainThreadExecutor.INSTANCE.runWhenTrueOrWait("createNewGroup", new RateAppTask(wavePresenter, 1), new InviteFunction(wavePresenter, users, title));
                    }
                    break;
                case 1:
                    if (resultData != null) {
                        ArrayList<User> users = (ArrayList<User>) resultData.getSerializableExtra("users");
                        // The members returned from member editing are forwarded to group
                        // creation, whose result comes back here under code 0.
                        Intent intent = new Intent(MainNavigatorImpl.this, CreateGroupNavigatorImpl.class);
                        intent.putExtra("users", users);
                        startActivityForResult(intent, 0);
                    }
                    break;
                case 2:
                    if (resultData != null) {
                        // A missing position defaults to -1, which skips the move. With position
                        // 4, row 4 is removed, a new row built from the returned wave is inserted
                        // at 0, and moveItem(4, 0) animates it.
                        int currentPosition = resultData.getIntExtra("current_position", -1);
                        Wave wave = (Wave) resultData.getSerializableExtra("wave");
                        WavePresenter wavePresenter = (WavePresenter) ((WaveView) fragments[0]).presenter;
                        if (wavePresenter != null) {
                            List<MainContact> contacts = wavePresenter.contacts;
                            if (contacts == null) {
                                wavePresenter.reloadContacts();
                            } else if (currentPosition >= 0) {
                                contacts.remove(currentPosition);
                                wavePresenter.contacts.add(0, new MainContact(wave));
                                wavePresenter.moveItem(currentPosition, 0);
                            }
                        }
                    }
                    break;
                case 3:
                    if (resultData != null) {
                        int currentPosition = resultData.getIntExtra("current_position", -1);
                        // Mirrors the wave branch, but rebuilds the moved row from the returned
                        // contact chat.
                        ContactChat chat = (ContactChat) resultData.getSerializableExtra("contact_chat");
                        WavePresenter wavePresenter = (WavePresenter) ((WaveView) fragments[0]).presenter;
                        if (wavePresenter != null) {
                            List<MainContact> contacts = wavePresenter.contacts;
                            if (contacts == null) {
                                wavePresenter.reloadContacts();
                            } else if (currentPosition >= 0) {
                                contacts.remove(currentPosition);
                                wavePresenter.contacts.add(0, new MainContact(chat));
                                wavePresenter.moveItem(currentPosition, 0);
                            }
                        }
                    }
                    break;

                case 1002:
                    // The scanned QR text is only logged.
                    String result = resultData.getStringExtra("EXTRA_QR_RESULT");
                    analytics.logDebug("MainNavigatorImpl", "QR " + result);
                    break;
                case 7:
                    BasePresenter basePresenter = ((ProfileView) fragments[1]).presenter;
                    // The result is handed to the profile presenter through the executor's post2,
                    // including its result code, since code 7 is stored for any result.
                    MainThreadExecutor.INSTANCE.post2(new ActivityResultAction((ProfilePresenter4) basePresenter, resultCode, resultData));
                    break;
                case 5:
                    // Show success dialog
                    WaveAlertDialog dialog = new WaveAlertDialog(this, null);
                    dialog.title = getString(R.string.change_password_screen_dialog_title);
                    dialog.body = getString(R.string.change_password_screen_dialog_body);
                    dialog.positiveText = getString(R.string.btn_great);
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter asks getItem only for pages it has no saved fragment for, and it
     * may restore earlier fragment instances after a state restore.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // A restored fragment replaces the array entry, so the presenter lookups elsewhere in
            // this class reach the fragment that is actually attached rather than the one created
            // in the field initializer.
            fragments[position] = (BaseViewFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            // Always 2, because the array is built with two pages and its entries are only
            // replaced, never added.
            return fragments.length;
        }
    }

    /** Hands this screen to the new-chat receiver, which updates the wave list's first page. */
    public static class NewChatListener implements ChatReceiver.ChatListener {
        /**
         * The activity whose wave list the new-chat handling works on.
         */
        public final MainNavigatorImpl main;

        public NewChatListener(MainNavigatorImpl main) {
            this.main = main;
        }
    }
}
