/*
 * Chat screen that binds the list, action button, subtitle and chat bar, then configures its
 * presenter from the fragment arguments and loads the chat. onViewCreated reads the arguments into
 * the presenter and chooses the action button's label and click listener before the first loadChat
 * call. onResume registers a fresh broadcast receiver for the realtime connection actions and
 * reloads the chat once an adapter exists. onPause unregisters that receiver and stops audio
 * playback, so the two callbacks must stay paired. The presenter and its public fields are shared
 * with the click listener classes, which read the wave and chat id from it.
 */
package app.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.components.ChatBar;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveStatus;

import app.core2.AudioRecorderHelper;
import app.core2.BitmapLoader;
import app.core2.MessageSender;
import app.di.AppComponent;
import app.dialog.WaveAlertDialog;
import app.navigator.GroupChatNavigator;
import app.presenter.BasePresenter;
import app.presenter.ChatPresenter;
import app.push.AppReceivers;

public class ChatFragment extends BaseViewFragment {
    public RecyclerView chatList;
    public Button actionButton;
    public TextView subtitleText;
    public ChatBar chatBar;

    @Override
    public String getTitle() {
        return "Chat";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_chat;
    }

    @Override
    public String getScreenName() {
        return "ChatView";
    }

    @Override
    public void initViews(View view) {
        chatList = view.findViewById(R.id.rvChatList);
        actionButton = view.findViewById(R.id.btnAction);
        subtitleText = view.findViewById(R.id.tvActionBarSubtitle);
        chatBar = view.findViewById(R.id.cbChatBar);
    }

    @Override
    public void setListeners() {
        chatBar.setChatBarCallbacks(new ChatBarListener(this));
    }

    /**
     * Unregisters the receiver created in onResume and clears the field, so the next onResume
     * always registers a new instance; skipping the registration in onResume would make this
     * unregister call fail.
     */
    @Override
    public void onPause() {
        ChatPresenter presenter = (ChatPresenter) this.presenter;
        presenter.getContext().unregisterReceiver(presenter.receiver);
        presenter.receiver = null;
        // Either the adapter or its player may still be null if the chat never loaded, so both are
        // checked before playback is stopped.
        if (presenter.adapter != null && presenter.adapter.audioPlayer != null) {
            presenter.adapter.audioPlayer.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatPresenter presenter = (ChatPresenter) this.presenter;
        // The receiver is an inner class of the presenter, so it is created through the presenter
        // instance and can reach its state.
        presenter.receiver = presenter.new ChatReceiver();
        IntentFilter connectedFilter = new IntentFilter();
        connectedFilter.addAction("com.obvovo.realtime.CHAT_CONNECTED");
        connectedFilter.addAction("com.obvovo.realtime.CHAT_CONNECTION_FAIL");
        // Registered as not exported, so only broadcasts for the two filtered connection actions
        // from inside the app should reach it.
        AppReceivers.registerNotExported(presenter.getContext(), presenter.receiver, connectedFilter);

        // On the first resume, loading is left to onViewCreated; later resumes reload only when an
        // adapter already exists.
        if (((ChatPresenter) this.presenter).adapter != null) {
            ((ChatPresenter) this.presenter).loadChat();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent appComponent = AppComponent.getInstance();
        GroupChatNavigator activity = (GroupChatNavigator) getActivity();
        // Builds the presenter with the component's collaborators; the activity is cast to
        // GroupChatNavigator, so hosting this fragment in another activity fails here with a
        // ClassCastException.
        return new ChatPresenter(this, activity,
                appComponent.createTimestampProvider(),
                appComponent.createRoomSyncer(),
                appComponent.createMetricsReporter(),
                appComponent.getUserSession(),
                appComponent.createRosterStore(),
                appComponent.createLoadRepository(),
                appComponent.createSocketClient(),
                appComponent.createMediaStore(),
                appComponent.getEventBus(),
                appComponent.getDispatcher(),
                appComponent.createEventSource(),
                appComponent.createBackgroundExecutor(),
                new BitmapLoader(AppComponent.mContext),
                new AudioRecorderHelper(AppComponent.mContext, appComponent.getFileCache()),
                appComponent.createPermissionHelper(),
                new MessageSender(AppComponent.mContext, appComponent.getFileCache()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize fields
        ((ChatPresenter) presenter).chatId = getArguments().getLong("chat_id");
        ((ChatPresenter) presenter).title = getArguments().getString("chat_title");
        ((ChatPresenter) presenter).memberCount = getArguments().getInt("chat_count_people");
        ((ChatPresenter) presenter).contactId = getArguments().getLong("user_id");
        // The arguments bundle must be set, because every read calls getArguments() without a null
        // check; a missing "wave" entry leaves the presenter's existing wave untouched.
        Wave wave = (Wave) getArguments().getSerializable("wave");
        if (wave != null) {
            ((ChatPresenter) presenter).wave = wave;
        }
        ((ChatPresenter) presenter).connected = getArguments().getBoolean("is_group");

        // The empty-string default sends a missing "parent_activity" key to the else branch, which
        // sets the Home button with a retry listener.
        if (getArguments().getString("parent_activity", "").equals("main_activity")) {
            ChatPresenter presenter = (ChatPresenter) this.presenter;
            if (presenter.wave != null) {
                // Wave active for me
                boolean isActiveForMe = presenter.wave.getState() == WaveStatus.ACTIVE && presenter.wave.isWaveActiveForMe(presenter.dataStore.getOwnUserId());
                // All four flags call getWaveMember for the own user id without a null check, so
                // that user must be a member of the wave.
                boolean isHostPending = presenter.wave.getState() == WaveStatus.ACTIVE && presenter.wave.getWaveMember(presenter.dataStore.getOwnUserId()).getState() == 4;
                boolean isRespondPending = presenter.wave.getState() == WaveStatus.ACTIVE && !presenter.wave.isWaveActiveForMe(presenter.dataStore.getOwnUserId()) && presenter.wave.getDuration() != presenter.wave.getRequestedDuration();
                boolean isAccessState = presenter.wave.getWaveMember(presenter.dataStore.getOwnUserId()).getState() == 2;

                // For example, an active wave that is active for this user, with the own member
                // state neither 4 nor 2, shows the map button; the same wave with member state 4
                // falls through to "wave now".
                if (!isAccessState && (isActiveForMe || isRespondPending) && !isHostPending) {
                    presenter.view.actionButton.setText(presenter.view.getString(R.string.btn_map));
                    presenter.view.actionButton.setOnClickListener(new WaveClickListener(presenter.view));
                } else {
                    presenter.view.actionButton.setText(presenter.view.getString(R.string.btn_wave_now));
                    presenter.view.actionButton.setOnClickListener(new ChatOpenClickListener(presenter.view));
                }
            } else {
                presenter.view.actionButton.setText(presenter.view.getString(R.string.btn_wave_now));
                presenter.view.actionButton.setOnClickListener(new ChatOpenClickListener(presenter.view));
            }
        } else {
            ((ChatPresenter) presenter).view.actionButton.setText(((ChatPresenter) presenter).view.getString(R.string.btn_home));
            ((ChatPresenter) presenter).view.actionButton.setOnClickListener(new RetryClickListener(((ChatPresenter) presenter).view));
        }

        ((ChatPresenter) presenter).loadChat();
    }

    /**
     * Shown only while attached to an activity. The dialog cannot be dismissed by cancelling, and
     * its title and positive text come from string resources.
     */
    public void showExpelledDialog() {
        if (getActivity() != null) {
            WaveAlertDialog dialog = new WaveAlertDialog(getActivity(), null);
            dialog.title = getString(R.string.expelled_dialog_title);
            dialog.positiveText = getString(R.string.btn_accept);
            dialog.setCancelable(false);
            // The positive button does nothing, and only the negative callback reaches the
            // presenter's model, which opens the media picker.
            dialog.listener = new WaveAlertDialog.ButtonListener() {
                @Override
                public void onNegative() {
                    ((ChatPresenter) presenter).model.showMediaPicker();
                }

                @Override
                public void onPositive() {
                }
            };
            dialog.show();
        }
    }

    /**
     * Reveals the subtitle; nothing in this class hides it again.
     */
    public void showSubtitle() {
        subtitleText.setVisibility(View.VISIBLE);
    }
}
