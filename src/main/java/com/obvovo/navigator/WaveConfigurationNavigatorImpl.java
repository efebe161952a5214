/*
 * Hosts the wave and chat configuration fragment and keeps its presenter in step with push
 * broadcasts and with results from screens it launches. onCreate copies the user, wave, chat and
 * position extras into the fragment's arguments and builds four receivers whose callbacks read and
 * change the presenter through the stored fragment. onResume registers them and onPause
 * unregisters them, so events arrive only while the screen is in the foreground. Successful
 * results are parked by onActivityResult and applied in onPostResume, and the navigator methods
 * either return a wave or chat to the caller or launch child screens with request codes 0, 1, 4
 * and 6.
 */
package com.obvovo.navigator;

import app.di.AppComponent;
import app.navigator.BaseNavigatorActivity;
import app.navigator.ChatListNavigator;
import app.presenter.WaveCallback;
import app.presenter.WaveConfigurationPresenter;
import app.presenter.WaveLoadCallback7;
import app.push.AppReceivers;
import app.push.GroupEventReceiver;
import app.push.MessageReceiver;
import app.push.ProgressTracker;
import app.push.WaveEventReceiver;
import app.push.WaveReceiver;
import app.ui.WaveConfigurationView;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen used to get some action from configurations from wave / chat
 */
public class WaveConfigurationNavigatorImpl extends BaseNavigatorActivity implements ChatListNavigator {

    /**
     * Request code of the last RESULT_OK result, held until onPostResume applies it; null means
     * nothing is pending.
     */
    @Nullable
    public Integer resultRequestCode;
    /**
     * Data intent paired with resultRequestCode and cleared together with it.
     */
    @Nullable
    public Intent resultData;
    /**
     * Set in onCreate before any receiver is registered; every receiver callback and result
     * handler reaches the presenter through this reference.
     */
    public WaveConfigurationView configurationFragment;
    /**
     * The four receivers are created in onCreate but registered only between onResume and onPause.
     */
    public MessageReceiver chatMessageReceiver;
    public WaveEventReceiver waveEventReceiver;
    public GroupEventReceiver groupEventReceiver;
    public WaveReceiver newWaveReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        User user = (User) getIntent().getSerializableExtra("user");
        Wave wave = (Wave) getIntent().getSerializableExtra("wave");
        ContactChat contactChat = (ContactChat) getIntent().getSerializableExtra("contact_chat");
        // -1 when the launcher gave no position; forwarded unchanged to the fragment.
        int currentPosition = getIntent().getIntExtra("current_position", -1);
        WaveConfigurationView fragment = new WaveConfigurationView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putSerializable("wave", wave);
        bundle.putSerializable("contact_chat", contactChat);
        bundle.putInt("current_position", currentPosition);
        fragment.setArguments(bundle);
        configurationFragment = fragment;
        replaceFragment(R.id.fl_container, fragment);

        // A new message refreshes the badge only when it belongs to the shown conversation,
        // comparing chat ids as strings, e.g. a wave with chat id 42 matches a message whose chat
        // id is "42".
        chatMessageReceiver = new MessageReceiver(new MessageReceiver.MessageListener() {
            @Override
            public void onMessageSent(ChatMessage message) {
            }

            @Override
            public void onNewMessage(ChatMessage message) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                // A loaded wave takes precedence over a chat; with neither, the message is
                // ignored.
                if (presenter.wave != null) {
                    if (message.getChatId().equals(String.valueOf(presenter.wave.getChatId()))) {
                        presenter.updateChatBadge(presenter.wave.getChatId());
                    }
                } else if (presenter.chat != null) {
                    if (message.getChatId().equals(String.valueOf(presenter.chat.getId()))) {
                        presenter.updateChatBadge(presenter.chat.safeId());
                    }
                }
            }
        });

        // Only modification and renaming of the shown wave are handled; cancel and decline events
        // are ignored.
        waveEventReceiver = new WaveEventReceiver(new WaveEventReceiver.WaveEventListener() {
            @Override
            public void onWaveCancelled(long waveId, ContactChat chat) {
            }

            @Override
            public void onWaveDeclined(long waveId, ContactChat chat) {
            }

            @Override
            public void onWaveModified(long waveId) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                Wave currentWave = presenter.wave;
                // For the shown wave, a progress indicator appears and the wave is fetched again,
                // with WaveCallback receiving the result for the presenter.
                if (currentWave != null && waveId == currentWave.safeId()) {
                    presenter.view.showProgress();
                    WaveCallback callback = new WaveCallback(presenter);
                    presenter.waveService.fetchWave(waveId, callback);
                }
            }

            @Override
            public void onWaveNameChanged(long waveId, String name) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                Wave currentWave = presenter.wave;
                // A rename updates the wave title and the group name text directly, without
                // fetching again.
                if (currentWave != null && currentWave.safeId() == waveId) {
                    presenter.wave.setTitle(name);
                    ((WaveConfigurationView) presenter.view).groupNameText.setText(name);
                }
            }
        });

        // Group events apply only when the loaded chat's safe id equals the event's group id.
        groupEventReceiver = new GroupEventReceiver(new GroupEventReceiver.GroupListener() {

            @Override
            public void onUsersAdded(long groupId, List<String> addedUser) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                ContactChat currentChat = presenter.chat;
                if (currentChat != null && currentChat.safeId() == groupId) {
                    presenter.loadChatFromServer();
                }
            }

            @Override
            public void onUsersRemoved(long groupId, List<String> mobiles) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                ContactChat currentChat = presenter.chat;
                if (currentChat != null && currentChat.safeId() == groupId) {
                    // A null member list, or one containing the user's own number, closes the
                    // screen; any other removal reloads the chat so the remaining members are
                    // shown.
                    if (mobiles == null || mobiles.contains(presenter.userSettings.getOwnMsisdn())) {
                        finish();
                    } else {
                        presenter.loadChatFromServer();
                    }
                }
            }

            @Override
            public void onGroupNameChanged(long groupId, String name) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                ContactChat currentChat = presenter.chat;
                if (currentChat != null && currentChat.safeId() == groupId) {
                    presenter.chat.setTitle(name);
                    ((WaveConfigurationView) presenter.view).groupNameText.setText(name);
                }
            }
        });

        // A new wave is fetched only while a chat is set on the presenter; WaveLoadCallback7
        // receives both the presenter and the wave id.
        newWaveReceiver = new WaveReceiver(new WaveReceiver.WaveListener() {
            @Override
            public void onNewWave(long waveId) {
                WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                if (presenter.chat != null) {
                    presenter.waveService.fetchWave(waveId, new WaveLoadCallback7(presenter, waveId));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each receiver gets its own filter, so a new IntentFilter is built for each registration
        // rather than adding actions to the previous one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvovo.muc.NEW_MESSAGE");
        chatMessageReceiver.register(this, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvovo.push.WAVE_MODIFIED");
        intentFilter.addAction("com.obvovo.push.ACTION_WAVE_NAME_CHANGED");
        waveEventReceiver.register(this, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvovo.push.ACTION_USER_ADDED_TO_GROUP");
        intentFilter.addAction("com.obvovo.push.USER_REMOVED_FROM_GROUP");
        intentFilter.addAction("com.obvovo.push.ACTION_GROUP_NAME_CHANGED");
        groupEventReceiver.register(this, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvovo.push.NEW_WAVE");
        // the registration state of the new wave receiver is tracked in a static flag
        WaveReceiver.registered = true;
        AppReceivers.registerNotExported(this, newWaveReceiver, intentFilter);

        checkGpsEnabled();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume, so each resume starts with all four receivers
        // unregistered.
        chatMessageReceiver.unregister(this);
        waveEventReceiver.unregister(this);
        groupEventReceiver.unregister(this);
        if (WaveReceiver.registered) {
            unregisterReceiver(newWaveReceiver);
            WaveReceiver.registered = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are parked; a cancelled child screen leaves any pending result
        // unchanged.
        if (resultCode == RESULT_OK) {
            resultRequestCode = requestCode;
            resultData = data;
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The fields are cleared before the switch, so a parked result is applied at most once
        // even if handling it launches another screen.
        if (resultRequestCode != null) {
            int requestCode = resultRequestCode;
            Intent data = resultData;
            resultRequestCode = null;
            resultData = null;
            // Request codes other than 0, 1, 4 and 6 match no case and are dropped.
            switch (requestCode) {
                // group created from the selected users
                case 0: {
                    String groupName = data.getStringExtra("group_title");
                    List<User> users = (List<User>) data.getSerializableExtra("users");
                    WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                    // Progress is shown before any branch, including the paths that create a new
                    // chat.
                    presenter.view.showProgress();
                    Wave wave = presenter.wave;
                    // A group wave gets the new members; a non-group wave is renamed first and its
                    // new title is sent with the members. A group chat gets the new members, and a
                    // one-to-one chat or no chat at all becomes a new chat named groupName.
                    if (wave != null) {
                        if (wave.isWaveGroup()) {
                            presenter.updateWaveMembers(presenter.wave, users, null);
                        } else {
                            presenter.wave.setTitle(groupName);
                            Wave renamedWave = presenter.wave;
                            presenter.updateWaveMembers(renamedWave, users, renamedWave.getTitle());
                        }
                    } else {
                        ContactChat chat = presenter.chat;
                        if (chat != null) {
                            if (chat.isChatGroup()) {
                                presenter.updateChatMembers(presenter.chat, users);
                            } else {
                                presenter.chat.setTitle(groupName);
                                presenter.createChat(groupName, users);
                            }
                        } else {
                            presenter.createChat(groupName, users);
                        }
                    }
                    break;
                }
                // members edited
                case 1: {
                    List<User> users = (List<User>) data.getSerializableExtra("users");
                    WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                    // An empty list shows an error. Otherwise group waves and group chats update
                    // their members, and non-group ones go through showGroupMembers on the
                    // presenter's model. With neither wave nor chat, that happens only for two or
                    // more users, so a single user does nothing.
                    if (users.size() >= 1) {
                        Wave wave = presenter.wave;
                        if (wave != null) {
                            if (wave.isWaveGroup()) {
                                presenter.updateWaveMembers(presenter.wave, users, null);
                            } else {
                                ((ChatListNavigator) presenter.model).showGroupMembers(users);
                            }
                        } else {
                            ContactChat chat = presenter.chat;
                            if (chat != null) {
                                if (chat.isChatGroup()) {
                                    presenter.updateChatMembers(presenter.chat, users);
                                } else {
                                    ((ChatListNavigator) presenter.model).showGroupMembers(users);
                                }
                            } else if (users.size() > 1) {
                                ((ChatListNavigator) presenter.model).showGroupMembers(users);
                            }
                        }
                    } else {
                        presenter.view.showMessage(R.string.error_edit_members);
                    }
                    break;
                }
                // returned from the chat screen
                case 4: {
                    ContactChat chat = (ContactChat) data.getSerializableExtra("contact_chat");
                    WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                    // The presenter switches to the chat returned from the chat screen; the wave
                    // and user are cleared before refresh so only that chat is shown.
                    presenter.setWave(null);
                    presenter.setChat(chat);
                    presenter.user = null;
                    presenter.refresh();
                    break;
                }
                // group name changed
                case 6: {
                    String groupName = data.getStringExtra("group_title");
                    WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) configurationFragment.presenter;
                    // The new title goes to the wave if one is loaded, otherwise to the chat; with
                    // neither, nothing changes and no refresh happens.
                    Wave wave = presenter.wave;
                    if (wave != null) {
                        wave.setTitle(groupName);
                        presenter.refresh();
                    } else {
                        ContactChat chat = presenter.chat;
                        if (chat != null) {
                            chat.setTitle(groupName);
                            presenter.refresh();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void showWaveDetails(Wave wave) {
        Intent intent = new Intent(this, MapNavigatorImpl.class);
        // CLEAR_TOP closes any screens above an existing map screen in the task, and this screen
        // finishes as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("wave", wave);
        startActivity(intent);
        finish();
    }

    @Override
    public void showChatError() {
        finish();
    }

    @Override
    public void showChatLoading() {
        // Also reached from the progress listener in showEmptyChats; it opens the main screen,
        // sets a cancelled result, and finishAffinity closes this activity together with those
        // below it in the task.
        Intent intent = new Intent(getApplicationContext(), MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        setResult(RESULT_CANCELED);
        finishAffinity();
    }

    @Override
    public void showEmptyChats() {
        // A listener is placed on the shared progress tracker before the contact sync starts. On
        // an error or a count callback, it clears itself from the tracker, shows a generic error,
        // hides progress and returns to the main screen.
        ProgressTracker.getInstance().listener = new ProgressTracker.ProgressListener() {
            @Override
            public void onProgress(int progress, int advancePercentage) {
            }

            @Override
            public void onError(Throwable error) {
                analytics.logError("WaveConfigurationNavigatorImp", "onError", error);
                configurationFragment.showMessage(R.string.error_generic);
                ProgressTracker.getInstance().listener = null;
                configurationFragment.hideProgress();
                showChatLoading();
            }

            @Override
            public void onCount(int remaining) {
                // The count callback is handled exactly like an error, whatever the remaining
                // value.
                configurationFragment.showMessage(R.string.error_generic);
                ProgressTracker.getInstance().listener = null;
                configurationFragment.hideProgress();
                showChatLoading();
            }
        };
        AppComponent.getInstance().createSyncRepository().syncContacts();
    }

    @Override
    public void showWaveAt(Wave wave, int currentPosition) {
        // Returns the wave and its position to the caller as an OK result instead of starting a
        // screen.
        Intent intent = new Intent();
        intent.putExtra("wave", wave);
        intent.putExtra("current_position", currentPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showWaveCreated(long chatId, String title, int countPeople, long userId, Wave wave, boolean isGroup) {
        // Started without a request code, so this screen stays open underneath and receives no
        // result.
        Intent intent = new Intent(this, ChatNavigatorImpl.class);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_title", title);
        intent.putExtra("chat_count_people", countPeople);
        intent.putExtra("user_id", userId);
        intent.putExtra("wave", wave);
        intent.putExtra("is_group", isGroup);
        startActivity(intent);
    }

    @Override
    public void showContactChat(ContactChat chat, int position) {
        Intent intent = new Intent();
        intent.putExtra("contact_chat", chat);
        intent.putExtra("current_position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showUsers(ArrayList<User> users) {
        Intent intent = new Intent(this, EditGroupMembersNavigatorImpl.class);
        intent.putExtra("users", users);
        // Request code 1 routes the edited member list to the members-edited case in onPostResume.
        startActivityForResult(intent, 1);
    }

    @Override
    public void showWaveUpdated(long chatId, String title, int countPeople, long userId, @Nullable Wave wave, boolean isGroup) {
        Intent intent = new Intent(this, ChatNavigatorImpl.class);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_title", title);
        intent.putExtra("chat_count_people", countPeople);
        intent.putExtra("user_id", userId);
        // The wave parameter is not used: the extra is set to null, cast to Serializable so the
        // overload resolves. Request code 4 makes the chat returned by this screen become the
        // presenter's chat.
        intent.putExtra("wave", (Serializable) null);
        intent.putExtra("is_group", isGroup);
        startActivityForResult(intent, 4);
    }

    @Override
    public void showGroupMembers(List<User> users) {
        Intent intent = new Intent(this, CreateGroupNavigatorImpl.class);
        // Copying into a new ArrayList lets any List implementation be sent as a Serializable
        // extra.
        intent.putExtra("users", new ArrayList<>(users));
        startActivityForResult(intent, 0);
    }

    @Override
    public void showSelectedUsers(List<User> users, long waveId, long chatId, String title) {
        Intent intent = new Intent(this, CreateGroupNavigatorImpl.class);
        // The cast requires an ArrayList; request code 6 makes the returned title go through the
        // rename case.
        intent.putExtra("users", (ArrayList<User>) users);
        intent.putExtra("wave_id", waveId);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("change_name_old", title);
        startActivityForResult(intent, 6);
    }
}
