/*
 * Chat screen fragment that mostly forwards events to its presenter. newInstance packs the chat
 * id, title, member count, parent activity tag, user id, wave and group flag into arguments.
 * onViewCreated copies them into the presenter, then calls init. Input bar events, pause and
 * resume, and the public add, update, remove and invite methods are all relayed to the presenter.
 * The remaining public methods set up the message list, subtitle, action button and the expelled
 * dialog.
 */
package com.obvovo.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AlertDialogBuilder;
import com.obvovo.components.ChatAdapter;
import com.obvovo.components.ChatBar;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.Wave;
import com.obvovo.navigator.ChatNavigator;
import com.obvovo.presenter.ChatPresenter;

import java.util.List;

public class ChatViewImpl extends BaseViewImpl<ChatPresenter> implements ScreenView {
    private ChatBar chatBar;

    private Button actionButton;

    private TextView actionBarSubtitle;

    private RecyclerView messageList;

    public static ChatViewImpl newInstance(long chatId, String chatTitle, int peopleCount, String activity, long userId, Wave wave, boolean isGroup) {
        ChatViewImpl chatViewImpl = new ChatViewImpl();
        Bundle bundle = new Bundle();
        bundle.putLong("chat_id", chatId);
        bundle.putString("chat_title", chatTitle);
        bundle.putInt("chat_count_people", peopleCount);
        bundle.putString("parent_activity", activity);
        bundle.putLong("user_id", userId);
        // Wave must be Serializable for this call. It is read back with getSerializable and a cast
        // in onViewCreated.
        bundle.putSerializable("wave", wave);
        bundle.putBoolean("is_group", isGroup);
        chatViewImpl.setArguments(bundle);
        return chatViewImpl;

    }

    public void sendAttachment(Uri uri) {
        presenter.onAttachmentSelected(uri);
    }


    @Override
    protected String getTitle() {
        return "Chat";
    }

    @Override
    protected void bindViews(View view) {
        messageList = (RecyclerView) view.findViewById(R.id.rvChatList);
        actionButton = (Button) view.findViewById(R.id.btnAction);
        actionBarSubtitle = (TextView) view.findViewById(R.id.tvActionBarSubtitle);
        chatBar = (ChatBar) view.findViewById(R.id.cbChatBar);
    }

    @Override
    public void onPause() {
        // The presenter gets pause and stop-typing before super.onPause. It gets resume and
        // start-typing after super.onResume, so its calls stay inside the resumed window.
        presenter.onViewPaused();
        presenter.onStopTyping();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewResumed();
        presenter.onStartTyping();
    }

    public void removeMember(long id) {
        presenter.onMemberRemoved(id);
    }

    public void clearInput() {
        presenter.onInputCleared();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every setter runs before init, so init sees the whole argument set.
        presenter.setChatId(getArguments().getLong("chat_id"));
        presenter.setChatTitle(getArguments().getString("chat_title"));
        presenter.setPeopleCount(getArguments().getInt("chat_count_people"));
        presenter.setUserId(getArguments().getLong("user_id"));
        presenter.setWave((Wave) getArguments().getSerializable("wave"));
        presenter.setGroup(getArguments().getBoolean("is_group"));
        // getString with a default returns "" when the tag is missing or stored as null, so equals
        // never runs on null. Only the exact tag "main_activity" gives true.
        presenter.setFromMainActivity(getArguments().getString("parent_activity", "").equals("main_activity"));

        presenter.init();

    }

    @Override
    protected void setupListeners() {
        chatBar.setChatBarCallbacks(new ChatBar.ChatBarCallbacks() {
            @Override
            public void onAttachClicked() {
                presenter.onAttachClicked();
            }

            @Override
            public void onCameraClicked() {
                presenter.onCameraClicked();
            }

            @Override
            public void onRecordingChanged(boolean isRecording, int recordingDuration) {
                // recordingDuration is passed only when recording starts; the stop path drops it.
                if (isRecording) {
                    presenter.onRecordingStarted(recordingDuration);
                } else {
                    presenter.onRecordingStopped();
                }
            }

            @Override
            public void onTextChanged(String text) {
                presenter.onTextChanged(text);
            }

            @Override
            public void onSendClicked() {
                presenter.onSendClicked();
            }
        });
    }

    public void addMessage(ChatMessage message) {
        // addMessage, updateMessage and showMessage only forward to the presenter and change no
        // view state here.
        presenter.onMessageAdded(message);
    }

    public void updateMessage(ChatMessage message) {
        presenter.onMessageUpdated(message);
    }

    public void showMessage(long messageId, String text) {
        presenter.onMessageShown(messageId, text);
    }


    @Override
    protected ChatPresenter createPresenter() {
        return AppComponent.getComponent().chatPresenter(this, (ChatNavigator) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chat;
    }

    public RecyclerView getMessageList() {
        return messageList;
    }


    /**
     * Each of the three action setters replaces both the button text and its click listener, so
     * the last one called decides what the button does.
     */
    public void setHomeAction() {
        actionButton.setText(getString(R.string.btn_home));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onHomeClicked();
            }
        });
    }

    public void setMapAction() {
        actionButton.setText(getString(R.string.btn_map));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onMapClicked();
            }
        });
    }

    public void setWaveNowAction() {
        actionButton.setText(getString(R.string.btn_wave_now));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onWaveNowClicked();
            }
        });
    }

    public void setAdapter(ChatAdapter adapter) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        // Newest messages sit at the bottom
        linearLayoutManager.setReverseLayout(true);
        // With reverse layout and stack-from-end both on, adapter position 0 is drawn at the
        // bottom edge.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setAutoMeasureEnabled(false);

        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(adapter);
        // With no item animator, inserts and updates appear without animation.
        messageList.setItemAnimator(null);
    }

    public void setSubtitle(String subtitle) {
        actionBarSubtitle.setText(subtitle);
    }

    public void showSubtitle() {
        actionBarSubtitle.setVisibility(View.VISIBLE);
    }

    public void showExpelledDialog() {
        // Skipped when the fragment is detached, since the dialog builder needs an activity.
        if (getActivity() != null) {
            AlertDialogBuilder.DialogBuilder expelledDialog = new AlertDialogBuilder.DialogBuilder(getActivity());
            expelledDialog.setTitle(getString(R.string.expelled_dialog_title));
            expelledDialog.setPositiveButton(getString(R.string.btn_accept));
            // The dialog is non-cancelable and has only a positive button, so the one way out
            // leads to onHomeClicked.
            expelledDialog.setNonCancelable();
            expelledDialog.setListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onPositiveClick() {
                    presenter.onHomeClicked();
                }

                // No negative button is set, so this callback is left empty.
                @Override
                public void onNegativeClick() {

                }
            });
            expelledDialog.show();
        }
    }

    @Override
    public String getViewName() {
        return "ChatView";
    }

    public void removeUser(long id) {
        presenter.onUserRemoved(id);
    }

    public void inviteUsers(long wave, List<String> users) {
        presenter.onUsersInvited(wave, users);
    }

    public void sendMessageText(long wave, String text) {
        presenter.onMessageSent(wave, text);
    }
}
