/*
 * Hosts the chat screen: onCreate hands the launch extras to a ChatFragment and builds three
 * broadcast receivers, and the navigator methods turn requests into screen changes or activity
 * results. The receivers are registered in onResume and unregistered in onPause. While registered,
 * they pass message, wave and group events to the fragment's ChatPresenter when the event's id
 * matches the open chat or wave. Gallery picks and camera shots both return under request code
 * 1001. onActivityResult only stores that result, and onPostResume later scales the picture, saves
 * it as a JPEG and sends it on a background thread. photoUri is carried through the saved instance
 * state so a camera result can still be located after the activity is recreated.
 */
package com.obvovo.navigator;

import app.ui.ChatFragment;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.components.ChatAdapter;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import app.dialog.WaveToast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import app.core2.FileUris;
import app.core2.PermissionHelper;

import app.navigator.BaseNavigatorActivity;
import app.navigator.GroupChatNavigator;

import app.presenter.ChatPresenter;
import app.presenter.ContactChatCallback2;
import app.presenter.ImageUploadCallback;
import app.presenter.WaveFetchCallback3;

import app.push.GroupEventReceiver;
import app.push.MessageReceiver;
import app.push.WaveEventReceiver;

import app.usecase.SendMessageTask;

public class ChatNavigatorImpl extends BaseNavigatorActivity implements GroupChatNavigator, PermissionHelper.PermissionCallback {

    /**
     * Set in onCreate. Every receiver callback, onBackPressed and onPostResume cast its presenter
     * to ChatPresenter, so they depend on the fragment having been created first.
     */
    public ChatFragment chatFragment;

    /**
     * Built once in onCreate and reused. Each is registered in every onResume and unregistered in
     * every onPause, so events reach the presenter only while the screen is in front.
     */
    public MessageReceiver messageReceiver;
    public WaveEventReceiver waveReceiver;
    public GroupEventReceiver groupReceiver;

    /**
     * Where the camera writes the full-size photo, set in onPermissionGranted. onPostResume uses
     * it when the capture result has no data URI, and deletes its file when the result is not
     * RESULT_OK.
     */
    public Uri photoUri;

    /**
     * These three fields carry a request-1001 result from onActivityResult to onPostResume. They
     * are set together and cleared together, and a non-null pendingRequestCode marks that a result
     * is waiting.
     */
    @Nullable
    public Integer pendingRequestCode;
    @Nullable
    public Integer pendingResultCode;
    @Nullable
    public Intent pendingResultData;

    /**
     * Opens the large image viewer, passing the image URL, the user and the message date as
     * extras.
     */
    @Override
    public void showUserChat(@NonNull User user, String imageUrl, long messageDate) {
        Intent intent = new Intent(this, BigImageViewerNavigatorImpl.class);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("user", user);
        intent.putExtra("chat_message_date", messageDate);
        startActivity(intent);
    }

    /**
     * Opens the wave configuration screen for the given contact chat.
     */
    @Override
    public void showContactInfo(ContactChat contactChat) {
        Intent intent = new Intent(this, WaveConfigurationNavigatorImpl.class);
        intent.putExtra("contact_chat", contactChat);
        startActivity(intent);
    }

    /**
     * Hands the contact chat back to the launching activity as a RESULT_OK result, then closes
     * this screen.
     */
    @Override
    public void hideContactInfo(ContactChat contactChat) {
        Intent intent = new Intent();
        intent.putExtra("contact_chat", contactChat);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only closes this activity; no result is set.
     */
    @Override
    public void showMediaPicker() {
        finish();
    }

    @Override
    public void showWaveEditor(Wave wave) {
        // Opens the wave configuration screen with the wave as its "wave" extra.
        Intent intent = new Intent(ChatNavigatorImpl.this, WaveConfigurationNavigatorImpl.class);
        intent.putExtra("wave", wave);
        startActivity(intent);
    }

    /**
     * Opens the map with the wave. FLAG_ACTIVITY_CLEAR_TOP reuses an existing map activity in the
     * task and clears everything above it, and finish() also closes this chat.
     */
    @Override
    public void showWaveShare(Wave wave) {
        Intent intent = new Intent(this, MapNavigatorImpl.class);
        intent.putExtra("wave", wave);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns to the main screen. Because of FLAG_ACTIVITY_CLEAR_TOP, if a main activity is
     * already in the task, the activities above it (this one included) are closed.
     */
    @Override
    public void showGroupLoading() {
        Intent intent = new Intent(this, MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens a system chooser for any image type. It uses request code 1001, the same code as the
     * camera, so onPostResume handles both kinds of result. It is also the fallback when the
     * camera's temp file cannot be created.
     */
    @Override
    public void showGroupError() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
    }

    @Override
    public void showGroupName(String url) {
        // Opens the in-app browser screen on the given URL.
        Intent intent = new Intent(this, BrowserNavigatorImpl.class);
        intent.putExtra("browser_url", url);
        startActivity(intent);
    }

    /**
     * Only the CAMERA permission starts anything here; other permissions are ignored.
     * resolveActivity checks that some app can take the picture before the temp file is made.
     */
    @Override
    public void onPermissionGranted(String permission) {
        if (permission.equals(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File file = null;
                try {
                    // createTempFile inserts a generated part between the prefix and the suffix,
                    // so each capture writes to a new file in the app's external pictures
                    // directory.
                    file = File.createTempFile("temp_photo", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    final Uri imageUri = FileUris.getFileUri(ChatNavigatorImpl.this, file);
                    // Passing EXTRA_OUTPUT makes the camera write the photo to this URI. The
                    // capture result may then carry no data URI, which is why the URI is also kept
                    // in photoUri.
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
                    photoUri = imageUri;
                    startActivityForResult(intent, 1001);
                } catch (IOException e) {
                    // If the temp file cannot be created, the gallery chooser is shown instead.
                    showGroupError();
                }
            } else {
                WaveToast.showWaveToast(this, getString(R.string.error_cant_open_camera), -1, -1);
            }
        }
    }

    @Override
    public void onAllPermissionsGranted() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handled later in onPostResume
        if (requestCode == 1001) {
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
        }
    }

    @Override
    public void onBackPressed() {
        ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
        ContactChat contactChat = presenter.contactChat;
        if (contactChat != null && presenter.returnToContactChat) {
            presenter.model.hideContactInfo(contactChat);
        } else {
            presenter.model.showMediaPicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);

        // Missing numeric extras default to -1 and is_group defaults to false; missing strings and
        // the wave stay null. All seven values are copied under the same keys into the fragment's
        // arguments.
        long chatId = getIntent().getLongExtra("chat_id", -1);
        String chatTitle = getIntent().getStringExtra("chat_title");
        int chatCountPeople = getIntent().getIntExtra("chat_count_people", -1);
        String parentActivity = getIntent().getStringExtra("parent_activity");
        long userId = getIntent().getLongExtra("user_id", -1);
        Wave wave = (Wave) getIntent().getSerializableExtra("wave");
        boolean isGroup = getIntent().getBooleanExtra("is_group", false);

        chatFragment = new ChatFragment();
        Bundle extras = new Bundle();

        extras.putLong("chat_id", chatId);
        extras.putString("chat_title", chatTitle);
        extras.putInt("chat_count_people", chatCountPeople);
        extras.putString("parent_activity", parentActivity);
        extras.putLong("user_id", userId);
        extras.putSerializable("wave", wave);
        extras.putBoolean("is_group", isGroup);

        chatFragment.setArguments(extras);
        replaceFragment(R.id.fl_container, chatFragment);

        // onMessageSent first parses the message's string chat id and compares it with
        // presenter.chatId. For example, "42" matches a presenter chatId of 42, while "abc" throws
        // and is ignored. On a match, the first bubble whose updateMessageSent accepts the message
        // id is redrawn, and the loop stops there.
        messageReceiver = new MessageReceiver(new MessageReceiver.MessageListener() {
            @Override
            public void onMessageSent(ChatMessage message) {
                ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
                if (message != null && message.getChatId() != null) {
                    try {
                        if (Long.parseLong(message.getChatId()) == presenter.chatId) {
                            ChatAdapter adapter = presenter.adapter;
                            if (adapter != null) {
                                // The bubble scan runs while holding adapter.lock. Any other code
                                // that synchronizes on the same lock therefore cannot change the
                                // list in the middle of the walk.
                                synchronized (adapter.lock) {
                                    boolean updated = false;
                                    for (int i = 0; i < adapter.bubbles.size() && !updated; i++) {
                                        if (adapter.bubbles.get(i).updateMessageSent(message.getMessageId())) {
                                            adapter.notifyItemChanged(i);
                                            updated = true;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        // chat id is not numeric; ignore the message
                    }
                }
            }

            @Override
            public void onNewMessage(ChatMessage message) {
                ((ChatPresenter) chatFragment.presenter).onMessageReceived(message);
            }
        });

        waveReceiver = new WaveEventReceiver(new WaveEventReceiver.WaveEventListener() {
            // The wave is fetched again only when the open wave has the same id and that id is not
            // negative. Decline and cancel events are ignored.
            @Override
            public void onWaveModified(long waveId) {
                ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
                Wave currentWave = presenter.wave;
                if (currentWave != null && waveId >= 0L && currentWave.safeId() == waveId) {
                    presenter.presence.fetchWave(presenter.wave.safeId(), new WaveFetchCallback3(presenter));
                }
            }

            @Override
            public void onWaveDeclined(long waveId, ContactChat chat) {}

            @Override
            public void onWaveCancelled(long waveId, ContactChat chat) {}

            @Override
            public void onWaveNameChanged(long waveId, String name) {
                ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
                Wave currentWave = presenter.wave;
                if (currentWave != null && currentWave.safeId() == waveId && waveId >= 0L) {
                    presenter.wave.setTitle(name);
                    presenter.title = name;
                    presenter.updateTitle();
                }
            }
        });

        groupReceiver = new GroupEventReceiver(new GroupEventReceiver.GroupListener() {
            // When the open chat gains members, a progress indicator is shown and the contact chat
            // is reloaded so the member list is current.
            @Override
            public void onUsersAdded(long chatId, List<String> msisdns) {
                ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
                if (presenter.chatId == chatId) {
                    presenter.view.showProgress();
                    presenter.syncService.loadContactChat(presenter.chatId, new ContactChatCallback2(presenter));
                }
            }

            @Override
            public void onUsersRemoved(long chatId, List<String> msisdns) {
                ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
                if (presenter.chatId == chatId) {
                    // Example: removed ["A"] with own msisdn "B" reloads the chat; removed ["B"]
                    // shows the expelled dialog. A null list also leads to the expelled dialog.
                    if (msisdns != null && !msisdns.contains(presenter.dataStore.getOwnMsisdn())) {
                        presenter.view.showProgress();
                        presenter.syncService.loadContactChat(presenter.chatId, new ContactChatCallback2(presenter));
                    } else {
                        presenter.view.showExpelledDialog();
                    }
                }
            }

            @Override
            public void onGroupNameChanged(long chatId, String name) {
                ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
                ContactChat chat = presenter.contactChat;
                if (chat != null && chat.safeId() == chatId) {
                    presenter.contactChat.setTitle(name);
                    presenter.title = name;
                    presenter.updateTitle();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.obvovo.muc.NEW_MESSAGE");
        messageFilter.addAction("com.obvovo.muc.MESSAGE_SENT");
        messageReceiver.register(this, messageFilter);

        IntentFilter waveFilter = new IntentFilter();
        waveFilter.addAction("com.obvovo.push.WAVE_MODIFIED");
        waveFilter.addAction("com.obvovo.push.ACTION_WAVE_NAME_CHANGED");
        waveReceiver.register(this, waveFilter);
        
        IntentFilter groupFilter = new IntentFilter();
        groupFilter.addAction("com.obvovo.push.ACTION_USER_ADDED_TO_GROUP");
        groupFilter.addAction("com.obvovo.push.USER_REMOVED_FROM_GROUP");
        groupFilter.addAction("com.obvovo.push.ACTION_GROUP_NAME_CHANGED");
        groupReceiver.register(this, groupFilter);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The camera writes to photoUri, which is kept when the screen is recreated meanwhile.
        if (savedInstanceState.containsKey("photo_uri")) {
            photoUri = Uri.parse(savedInstanceState.getString("photo_uri"));
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (photoUri != null) {
            outState.putString("photo_uri", photoUri.toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        messageReceiver.unregister(this);
        waveReceiver.unregister(this);
        groupReceiver.unregister(this);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (pendingRequestCode != null) {
            final int requestCode = pendingRequestCode;
            // Unboxing is safe here because pendingResultCode is always set together with
            // pendingRequestCode.
            final int resultCode = pendingResultCode;
            final Intent data = pendingResultData;

            pendingResultCode = null;
            pendingRequestCode = null;
            pendingResultData = null;

            switch (requestCode) {
                case 1001:
                    if (resultCode == RESULT_OK) {
                        Uri uri;
                        // A gallery pick returns its URI in data. A camera capture without data
                        // falls back to photoUri.
                        if ((data != null) && (data.getData() != null)) {
                            uri = data.getData();
                        } else {
                            uri = photoUri;
                        }
                        ChatPresenter presenter = (ChatPresenter) chatFragment.presenter;
                        try {
                            // The copy to send goes into internal app storage under a random UUID
                            // name, so each image sent gets its own file.
                            Uri imageUri = Uri.fromFile(new File(presenter.getContext().getFilesDir(), UUID.randomUUID().toString() + ".jpg"));
                            // fileStore is asked for a bitmap bounded by 1600x1600. The size check
                            // below still scales anything that comes back larger.
                            Bitmap bitmap = presenter.fileStore.loadScaledBitmap(uri, 1600, 1600);
                            // limit the longer side to 1600 px
                            Bitmap scaledBitmap;
                            // Example: a 1200x900 image, or one that is exactly 1600x1600, is sent
                            // without scaling.
                            if (bitmap.getWidth() <= 1600 && bitmap.getHeight() <= 1600) {
                                scaledBitmap = bitmap;
                            } else if (bitmap.getWidth() > bitmap.getHeight()) {
                                // A landscape image is scaled to width 1600 with the ratio kept:
                                // 3200x2400 gives a ratio of 0.5, so 1600x1200. Portrait and
                                // square images go to scaleBitmapToHeight, for example 2000x2000
                                // becomes height 1600.
                                float ratio = (float) 1600 / bitmap.getWidth();
                                scaledBitmap = presenter.fileStore.scaleBitmap(bitmap, 1600, (int) (bitmap.getHeight() * ratio));
                            } else {
                                scaledBitmap = presenter.fileStore.scaleBitmapToHeight(bitmap, 1600);
                            }
                            // The possibly scaled copy is saved as a JPEG, and then the decoded
                            // bitmap is recycled.
                            presenter.fileStore.saveBitmap(scaledBitmap, imageUri, Bitmap.CompressFormat.JPEG);
                            bitmap.recycle();
                            String path = imageUri.getPath();
                            // Upload happens on a new thread with the saved path, the type "image"
                            // and the chat id. ImageUploadCallback receives the same path.
                            new Thread(new SendMessageTask(presenter.messageSender, path, "image", presenter.chatId,
                                    new ImageUploadCallback(presenter, path))).start();
                        } catch (Exception e) {
                            // Any failure while decoding, scaling or saving is logged together
                            // with the source URI, and nothing is sent.
                            presenter.settings.error("ChatPresenter", "Failed to load " + uri, e);
                        }
                    } else if (photoUri != null) {
                        // When the result is cancelled or fails, the camera's temp file, if it
                        // exists, is removed so that unused captures do not build up.
                        File file = new File(photoUri.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
            }
        }
    }
}
