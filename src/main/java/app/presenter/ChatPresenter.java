/*
 * Drives the chat screen. loadChat decides whether the chat is one-on-one and fills the title and
 * subtitle, then either loads an existing chat's messages on a background thread or creates a new
 * chat for one contact. Results from those threads come back through showMessages and postMessage,
 * which post runnables to the main looper. onMessageReceived puts each message for the current
 * chatId at the top of the adapter, and ChatReceiver turns realtime connection broadcasts into
 * progress and error changes on the fragment.
 */
package app.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.components.ChatAdapter;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveChatMember;

import java.util.ArrayList;

import app.core.DisplayHelper;
import app.core.UserSettings;
import app.core.WaveFormatter;
import app.core.WaveStore;
import app.core2.AudioRecorderHelper;
import app.core2.BitmapLoader;
import app.core2.MessageSender;
import app.core2.PermissionHelper;
import app.navigator.GroupChatNavigator;
import app.ui.BaseViewFragment;
import app.ui.ChatFragment;
import app.usecase.ChatCreator;
import app.usecase.ChatIdHolder;
import app.usecase.ChatMessageReader;
import app.usecase.ChatMessageUseCase;
import app.usecase.ContactChatLoader;
import app.usecase.ChatMigrationHelper;
import app.usecase.DeviceTokenTask;
import app.usecase.LoadMessagesTask;
import app.usecase.SessionAdapter;
import app.usecase.WaveRepositories;
import app.usecase.WaveService2;
import app.dialog.ScrollToTopRunnable;

public class ChatPresenter extends BasePresenter<ChatFragment, GroupChatNavigator> {
    /**
     * Shadows the inherited navigator field of type GroupChatNavigator, so inside this class
     * navigator means this PermissionHelper, while the base field still holds the model.
     */
    public PermissionHelper navigator;
    /**
     * Set by loadChat; true only when the chat has exactly two members and one of them has
     * WaveRepositories.DEFAULT_ID.
     */
    public boolean oneOnOne;
    public boolean connected;
    public ChatMessageReader chatRepository;
    public ChatMessageUseCase messageSender;
    /**
     * Null until set from outside; onMessageReceived skips every message while it is null.
     */
    @Nullable
    public ChatAdapter adapter;
    public ChatReceiver receiver;
    public SessionAdapter sessionStore;
    public WaveService2 presence;
    /**
     * -1 marks a chat that does not exist yet; loadChat then creates one for contactId instead of
     * loading messages.
     */
    public long chatId;
    public long contactId;
    public ChatCreator chatLoader;
    public ChatIdHolder readReceipts;
    public ChatMigrationHelper tokenTask;
    public boolean returnToContactChat;
    public ContactChatLoader syncService;
    public UserSettings dataStore;
    public String title;
    public int memberCount;
    public Wave wave;
    public ContactChat contactChat;
    public ArrayList<ChatMessage> messages;
    public DisplayHelper liveUpdates;
    public WaveStore subscriptions;
    public final WaveFormatter eventBus;
    public final BitmapLoader fileStore;
    public final AudioRecorderHelper settingsStore;
    public MessageSender userStore;

    public ChatPresenter(ChatFragment view, GroupChatNavigator model,
                         ChatMessageReader chatRepository,
                         ChatMessageUseCase messageSender,
                         SessionAdapter sessionStore,
                         UserSettings dataStore,
                         ChatCreator chatLoader,
                         ChatMigrationHelper tokenTask,
                         ChatIdHolder readReceipts,
                         ContactChatLoader syncService,
                         WaveStore subscriptions,
                         WaveFormatter eventBus,
                         WaveService2 presence,
                         DisplayHelper liveUpdates,
                         BitmapLoader fileStore,
                         AudioRecorderHelper settingsStore,
                         PermissionHelper navigator,
                         MessageSender userStore) {
        super(view, model);
        this.chatRepository = chatRepository;
        this.messageSender = messageSender;
        this.tokenTask = tokenTask;
        this.sessionStore = sessionStore;
        this.dataStore = dataStore;
        this.chatLoader = chatLoader;
        this.readReceipts = readReceipts;
        this.subscriptions = subscriptions;
        this.eventBus = eventBus;
        this.presence = presence;
        this.liveUpdates = liveUpdates;
        this.fileStore = fileStore;
        this.settingsStore = settingsStore;
        this.navigator = navigator;
        this.syncService = syncService;
        this.userStore = userStore;
        this.messages = new ArrayList<>();
    }

    /**
     * Both helpers build a Handler on the application context's main looper, so the runnable runs
     * on the UI thread whatever thread calls them.
     */
    public static void showMessages(ChatPresenter presenter, ArrayList messages) {
        new Handler(presenter.getContext().getMainLooper()).post(new ChatSetupTask(presenter, messages));
    }

    public static void postMessage(ChatPresenter presenter, ChatMessage message) {
        new Handler(presenter.getContext().getMainLooper()).post(new ChatMessageRunnable(presenter, message));
    }

    /**
     * Parses the message's chat id and compares it with chatId; Long.valueOf unboxes here, so "42"
     * matches 42 by value. A non-numeric id throws NumberFormatException, which is swallowed, and
     * a null message, a null id, another chat or a null adapter all drop the message silently.
     */
    public void onMessageReceived(ChatMessage message) {
        if (message != null && message.getChatId() != null) {
            try {
                if (Long.valueOf(message.getChatId()) == this.chatId) {
                    if (this.adapter != null) {
                        // The message is marked read locally and its id goes to DeviceTokenTask on
                        // a new thread, so this method does not wait for that call.
                        message.setRead(true);
                        ChatIdHolder receipts = this.readReceipts;
                        String messageId = message.getMessageId();
                        new Thread(new DeviceTokenTask(receipts, messageId)).start();
                        ChatAdapter adapter = this.adapter;
                        // Insert at the top and scroll to it once the list has been redrawn
                        synchronized (adapter.lock) {
                            // Holding adapter.lock keeps the list change, the bubble insert and
                            // the notify together against other code that locks on the same
                            // object.
                            adapter.messages.add(0, message);
                            adapter.addMessageBubble(0);
                            adapter.notifyDataSetChanged();
                            adapter.recyclerView.postDelayed(new ScrollToTopRunnable(adapter), 100L);
                        }
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }

    }

    /**
     * Returns the msisdn of the member with WaveRepositories.DEFAULT_ID. A set wave takes priority
     * and contactChat is then never read; without a wave, null comes back when contactChat is null
     * or has no such member.
     */
    public final String getRecipientMsisdn() {
        if (wave != null) {
            return wave.getWaveMember(WaveRepositories.DEFAULT_ID).getUser().getMsisdn();
        }
        if (contactChat != null) {
            WaveChatMember chatMember = contactChat.getChatMember(WaveRepositories.DEFAULT_ID);
            if (chatMember != null) {
                return chatMember.getUser().getMsisdn();
            }
        }
        return null;
    }

    /**
     * Reads wave, chatId, contactId and title as set before the call. Example: a wave whose two
     * members include DEFAULT_ID gives oneOnOne true, while a wave with three members gives false.
     */
    public void loadChat() {
        boolean isOneOnOne = false;
        if (this.wave != null) {
            if (this.wave.getWaveMembers().size() == 2) {
                if (this.wave.getWaveMember(WaveRepositories.DEFAULT_ID.longValue()) != null) {
                    isOneOnOne = true;
                }

                this.oneOnOne = isOneOnOne;
            } else {
                this.oneOnOne = false;
            }
        } else if (this.chatId == -1L) {
            this.oneOnOne = this.contactId == WaveRepositories.DEFAULT_ID;
        } else {
            // Reads the contact chat synchronously on the calling thread and keeps it for
            // updateTitle and getRecipientMsisdn. If it is null or lacks the DEFAULT_ID member,
            // oneOnOne keeps its previous value.
            contactChat = this.chatRepository.getContactChat(this.chatId);
            if (contactChat != null && contactChat.getChatMember(WaveRepositories.DEFAULT_ID) != null) {
                if (contactChat.getWaveChatMembers().size() == 2) {
                    if (contactChat.getChatMember(WaveRepositories.DEFAULT_ID.longValue()) != null) {
                        isOneOnOne = true;
                    }

                    this.oneOnOne = isOneOnOne;
                } else {
                    this.oneOnOne = false;
                }
            }
        }

        // Runs after the one-on-one check because updateTitle reads the contactChat loaded just
        // above.
        this.updateTitle();
        this.view.showProgress();
        if (this.chatId != -1L) {
            // The chat id is handed to the realtime store as a decimal string (42 becomes "42"),
            // which listens to that chat. Then messages load on a background thread and go to
            // ChatLoadCallback.
            this.subscriptions.removeWave(String.valueOf(this.chatId));
            ChatMessageReader reader = this.chatRepository;
            long id = this.chatId;
            ChatLoadCallback callback = new ChatLoadCallback(this);
            new Thread(new LoadMessagesTask(reader, id, callback)).start();
        } else {
            // No chat exists yet, so one is created for this single contact with no group name;
            // ChatCreationCallback receives the result.
            ArrayList<Long> contactIds = new ArrayList<>();
            contactIds.add(this.contactId);
            this.chatLoader.createChat(contactIds, null, new ChatCreationCallback(this));
        }
    }

    /**
     * Picks the subtitle source in order: a group wave counts its valid members, then a group
     * contactChat counts all its members, then a memberCount above 2 is used. A non-group
     * contactChat blocks the memberCount branch. Example: no wave, no contactChat and memberCount
     * 3 gives the plural for 3, while memberCount 2 leaves the subtitle untouched. The title is
     * set only when the fragment's titleView exists.
     */
    public final void updateTitle() {
        ChatFragment fragment;
        if (this.wave != null && this.wave.isWaveGroup()) {
            fragment = (ChatFragment)this.view;
            String subtitle = String.format(this.getPluralString(R.plurals.people, this.wave.getValidWaveMembers().size()));
            fragment.subtitleText.setText(subtitle);
            this.view.showSubtitle();
        } else if (this.contactChat != null) {
            if (this.contactChat.isChatGroup()) {
                fragment = (ChatFragment)this.view;
                String subtitle = String.format(this.getPluralString(R.plurals.people, this.contactChat.getWaveChatMembers().size()));
                fragment.subtitleText.setText(subtitle);
                this.view.showSubtitle();
            }
        } else if (this.memberCount > 2) {
            fragment = (ChatFragment)this.view;
            String subtitle = String.format(this.getPluralString(R.plurals.people, this.memberCount));
            fragment.subtitleText.setText(subtitle);
            this.view.showSubtitle();
        }

        BaseViewFragment titleHolder = (ChatFragment)this.view;
        String chatTitle = this.title;
        TextView titleView = titleHolder.titleView;
        if (titleView != null) {
            titleView.setText(chatTitle);
        }

    }

    /**
     * A missing chat_id extra or the CHAT_CONNECTION_FAIL action hides progress and shows the
     * generic error. CHAT_CONNECTED with a chat_id only hides progress, and any other action with
     * a chat_id is ignored.
     */
    public class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("chat_id") != null && !intent.getAction().equals("com.obvovo.realtime.CHAT_CONNECTION_FAIL")) {
                if (intent.getAction().equals("com.obvovo.realtime.CHAT_CONNECTED")) {
                    ((ChatFragment)ChatPresenter.this.view).hideProgress();
                }
            } else {
                ((ChatFragment)ChatPresenter.this.view).hideProgress();
                ((ChatFragment)ChatPresenter.this.view).showMessage(R.string.error_generic);
            }

        }
    }
}
