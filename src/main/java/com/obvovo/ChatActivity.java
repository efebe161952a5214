/*
 * Runs the chat screen for one wave. onCreate wires the views and starts loading the wave, and
 * waveLoadedCallback then settles the chat id, builds a new MessageAdapter, and either loads
 * messages through messageLoader or switches to a local bot mode. Loaded lists reach showMessages,
 * which walks them from the last element to the first into the adapter, groups consecutive senders
 * and scrolls to the end. Sends go through messageSender and sendCallback; failed sends are kept
 * in pendingMessages and merged into every later load until onMessageRemoved resends them.
 * Listeners registered in onResumeFragments and removed in onPause trigger reloads, and the
 * GO_UP_TO intent extra decides where back and goto navigation lead.
 */
package com.obvovo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.adapter.MessageAdapter;
import com.obvovo.chat.ChatService;
import com.obvovo.event.EventHub;
import com.obvovo.event.listener.ChatMessageListener;
import com.obvovo.event.listener.RefreshListener;
import com.obvovo.entity.Contact;
import com.obvovo.entity.Wave;
import com.obvovo.service.ChatManager;
import com.obvovo.service.MessageLoader;
import com.obvovo.service.WaveService;
import com.obvovo.model.Message;
import com.obvovo.model.ParticipantInfo;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.PermissionUtils;
import com.obvovo.utils.ToastUtils;
import com.obvovo.widget.LoadingDialog;
import com.obvovo.storage.AppStorage;
import com.obvovo.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ChatActivity extends BaseWaveActivity implements MessageAdapter.MessageActionListener {
    /**
     * Set in waveLoadedCallback. showMessages reads its participants, so it may only run after a
     * wave load has succeeded.
     */
    private Wave wave;

    /**
     * Each flag is true only while its top info animation runs, so repeated scroll state changes
     * do not start a second show or hide on topInfoView.
     */
    boolean topInfoHiding = false;
    boolean topInfoShowing = false;
    TextView titleView;
    /**
     * Compared with the "com.obvovo.extra.GO_UP_TO" intent extra. A missing extra reads as 0,
     * which matches none of these values, so the default navigation branches apply.
     */
    public static int GO_UP_TO_ORIGIN = 1;
    public static int GO_UP_TO_MAP = 2;
    public static int GO_UP_TO_WAVES = 3;

    ChatService chatService;
    private EventHub eventHub;
    private MediaPlayer soundPlayer;
    private WaveService waveLoader;
    private MessageLoader messageLoader;
    String chatId;
    String waveId;
    /**
     * Lets onResumeFragments show the loading dialog on the first resume only, while the wave load
     * started in onCreate is still pending; later resumes go through refreshOnResume instead.
     */
    private boolean firstResume = true;
    private Contact ownParticipant;
    ListView listView;
    EditText messageInput;
    /**
     * Messages whose send failed, each paired with the adapter count at failure time.
     * messagesCallback merges them into every loaded list until onMessageRemoved drops one.
     */
    private ArrayList<PendingMessage> pendingMessages = new ArrayList<>();
    private ChatManager messageSender;
    View topInfoView;
    View sendButtonView;
    /**
     * A new adapter is created on each successful wave load, so code that touches it before the
     * first load finds the field still null.
     */
    MessageAdapter adapter;         // Coupled to  'showMessages'
    ImageButton gotoButton;

    /**
     * First visible list position at the previous scroll state change; comparing it with the
     * current position decides whether the top info view slides in or out.
     */
    private int lastFirstVisible;
    private int messageCounter;
    /**
     * Set once the wave is recognized as the bot wave; from then on, sending and resuming use
     * botMessages and never contact the server.
     */
    private boolean botMode = false;
    /**
     * Every user message and every reply is inserted at index 0, and showMessages walks from the
     * end, so the newest entry ends up last in the adapter.
     */
    private ArrayList<Message> botMessages;

    /**
     * On failure it dismisses the loading dialog, then shows the server-down dialog when
     * ObvoVo.offline is set, or reports the error and closes the screen. On success it records the
     * ids, rebuilds the adapter and title, redirects expired waves, and finally chooses bot mode
     * or a server message load.
     */
    private Continuation<Wave, Task<Void>> waveLoadedCallback = new Continuation<Wave, Task<Void>>() {
        // Triggered after loading the wave

        @Override
        public Task<Void> then(Task<Wave> task) throws Exception {
            if (task.isFaulted()) {
                LoadingDialog.dismiss();
                if(ObvoVo.offline){

                    showServerDownDialog(ChatActivity.this);
                }else {
                    AlertUtils.showError(ChatActivity.this, getString(R.string.chat_error_generic));
                    ErrorReporter.report("Error getting wave", "Wave is '" + getWaveId() + "'", task.getError());
                    finish();
                }

            } else {
                wave = task.getResult();
                if(wave.getId() != null) {
                    setWaveId(wave.getId());
                }
                ownParticipant = wave.getOwnParticipant();
                if(ownParticipant == null) {
                    AlertUtils.showError(ChatActivity.this, getString(R.string.chat_error_generic));
                    ErrorReporter.report("Backend problem", "Wave without ownuser",new Exception("ChatActivity"));
                    finish();
                }
                // A chat id from the wave replaces the current one and is persisted. Without one,
                // the screen goes on only if getChatId finds an id stored earlier.
                if(wave.getChatId() != null) {
                    setChatId(wave.getChatId());
                    AppStorage.saveChatId(ChatActivity.this, getChatId());
                } else if(getChatId() == null) {
                    AlertUtils.showError(ChatActivity.this, getString(R.string.chat_error_generic));
                    ErrorReporter.report("Backend problem", "Wave without chat_id",new Exception("ChatActivity"));
                    finish();
                }
                // The adapter is rebuilt on every successful load, refreshes included, so the list
                // stays empty until messagesCallback or bot mode fills it again.
                adapter = new MessageAdapter(ChatActivity.this, ownParticipant, ChatActivity.this);
                listView.setAdapter(adapter);

                showTitle(wave);

                // When GO_UP_TO equals GO_UP_TO_ORIGIN, the screen just closes. In every other
                // case, including missing extras, openMap starts the map for this wave and closes
                // this screen.
                if(wave.isExpired()){
                    if (getIntent().getExtras() != null) {
                        if(getIntent().getIntExtra("com.obvovo.extra.GO_UP_TO", 0) == GO_UP_TO_ORIGIN){
                            finish();
                        }else{
                            openMap();
                        }
                    }else {
                        openMap();
                    }
                }
                // A wave with status 2 whose owner has id "2" is handled locally, and bot replies
                // from createBotMessage use sender id "2" too. The dialog is dismissed here
                // because no messagesCallback will run to do it.
                if (wave.getStatus() == 2 && wave.getOwner().getId().equals("2")) {
                    botMode = true;
                    botMessages = new ArrayList<>();
                    LoadingDialog.dismiss();
                } else
                    messageLoader.loadMessages(getChatId(), messagesCallback);
            }
            return null;
        }
    };

    /**
     * On failure, the unsent text is rebuilt from adapter.getPendingText as an own message with a
     * fresh id from nextMessageId, and it is stored with the current adapter count as its index.
     * Success and online failure both reload without sound, so messagesCallback puts the failed
     * message back into the list; offline, only the server-down dialog appears.
     */
    private Continuation<Void, Void> sendCallback = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {// Triggered after sending a message

            if (task.isFaulted()) {
                Message message = new Message();
                message.setText(adapter.getPendingText());
                message.setSenderId(ownParticipant.getId());
                message.setTime(new DateTime());
                message.setMine(true);
                message.setId(nextMessageId());
                pendingMessages.add(new PendingMessage(message, adapter.getCount()));

                if (ObvoVo.offline) {

                    showServerDownDialog(ChatActivity.this);
                }else {
                    loadMessages(false);
                    ErrorReporter.report("Error sending message", "Chat is '" + getChatId() + "'", task.getError());
                }
            } else
                loadMessages(false);

            return null;
        }
    };

    /**
     * Merges pending messages into a successful load before showing it; a failed load keeps the
     * current list and only informs the user.
     */
    private Continuation<List<Message>, Void> messagesCallback = new Continuation<List<Message>, Void>() {
        @Override
        public Void then(Task<List<Message>> task) throws Exception {// Triggered after loading the messages from the server.

            if (task.isFaulted()) {

                if(ObvoVo.offline){
                    showServerDownDialog(ChatActivity.this);
                }else{
                    ToastUtils.showToast(ChatActivity.this, getString(R.string.chat_error_messages) + ". " + getString(R.string.try_again_later));
                    ErrorReporter.report("Error getting messages", "Chat is '" + getChatId() + "'", task.getError());
                }
            } else {
                // Messages that failed to send are merged back into the loaded messages

                List<Message> messages = task.getResult();
                // Each pending index counts from the other end of the loaded list. With 5 loaded
                // messages, index 3 is inserted at 5 - 3 = 2, while an index of 5 or more goes to
                // position 0. size keeps the original count, so every insertion is placed against
                // the list as it was loaded.
                if (messages.size() != 0 && !pendingMessages.isEmpty()) {
                    int size = messages.size();
                    for (PendingMessage pendingMessage : pendingMessages) {
                        if (size > pendingMessage.getIndex()) {
                            messages.add(Math.abs(size - pendingMessage.getIndex()), pendingMessage.getMessage());
                        } else
                            messages.add(0, pendingMessage.getMessage());
                    }
                } else if (!pendingMessages.isEmpty()) {
                    // With an empty load, pending messages are appended in the order their sends
                    // failed.
                    for (PendingMessage pendingMessage : pendingMessages) {
                        messages.add(pendingMessage.getMessage());
                    }
                }
                showMessages(messages);
            }

            // Runs after both branches, so the dialog shown in onResumeFragments or
            // refreshOnResume closes whether or not the load succeeded.
            LoadingDialog.dismiss();
            return null;
        }
    };

    /**
     * Marks the reported wave read and adopts its id, then reloads with the notification sound
     * when online. Offline, the wave is still marked read but nothing is fetched.
     */
    private ChatMessageListener messageListener = new ChatMessageListener() {
        @Override
        public void onMessageReceived(String waveId, String messageId, String phone, long timestamp) {
            // Triggered when a message gets received
            AppStorage.setWaveRead(ChatActivity.this, waveId, true);
            setWaveId(waveId);
            if (NetworkUtils.isOnline(ChatActivity.this))
                loadMessages(true);
        }
    };

    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefresh() {

            // The wave reload is posted to the UI thread, so it starts there whichever thread
            // calls onRefresh. It is skipped offline or when no wave id is known.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (NetworkUtils.isOnline(ChatActivity.this) && getWaveId() != null) {
                        waveLoader.loadWave(getWaveId(), waveLoadedCallback);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        getSupportActionBar().hide();

        // The wave id comes from the "com.obvovo.extra.WAVE_ID" extra. getWaveId falls back to the
        // id kept in AppStorage while this one is null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setWaveId(extras.getString("com.obvovo.extra.WAVE_ID"));
        } else {
            AlertUtils.showError(this, getString(R.string.chat_error_generic));
            ErrorReporter.report("No extras were supplied in 'onCreate'", "...", new Exception("ChatActivity"));
            finish();
        }

        AppStorage.setWaveRead(this, getWaveId(), true);

        topInfoView = findViewById(R.id.top_info);
        // The listener's a method makes topInfoView visible; its b and c methods do nothing here.
        com.b.a.a.c_2.a(com.b.a.a.b_2.SlideInDown).a(500L).a(new com.d.a.a_2.a_3() {
                                                                         @Override
                                                                         public void a(com.d.a.a_2 animator) {
                                                                             topInfoView.setVisibility(View.VISIBLE);
                                                                         }

                                                                         @Override
                                                                         public void b(com.d.a.a_2 animator) {

                                                                         }

                                                                         @Override
                                                                         public void c(com.d.a.a_2 animator) {

                                                                         }
                                                                     }
        ).a(topInfoView);

        listView = (ListView) findViewById(R.id.list);
        // With normal transcript mode and stacking from the bottom, rows sit against the bottom
        // edge, and the list follows new rows only while it is already scrolled to the end.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setStackFromBottom(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the row's text from adapter.getItemText and confirms with a message.
                // Returning true consumes the long press so no click follows.
                AppUtils.copyToClipboard(adapter.getItemText(position), ChatActivity.this);
                AlertUtils.showMessage(ChatActivity.this, ChatActivity.this.getResources().getString(R.string.textCopied));
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Movement is measured only on scroll state changes, not in onScroll. A larger
                // first visible position brings the top info view in, a smaller one takes it out,
                // and each branch is skipped while that animation runs or the view already has
                // that visibility.
                if (view.getId() == listView.getId()) {
                    final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > lastFirstVisible) {
                        if (!topInfoShowing && topInfoView.getVisibility() != View.VISIBLE) {
                            topInfoShowing = true;
                            com.b.a.a.c_2.a(com.b.a.a.b_2.SlideInDown).a(500L).a(new com.d.a.a_2.a_3() {
                                                                                             @Override
                                                                                             public void a(com.d.a.a_2 animator) {
                                                                                                 topInfoView.setVisibility(View.VISIBLE);
                                                                                             }

                                                                                             @Override
                                                                                             public void b(com.d.a.a_2 animator) {
                                                                                                 // Clears the flag so a later increase in first
                                                                                                 // visible position can show the view again.
                                                                                                 topInfoShowing = false;
                                                                                             }

                                                                                             @Override
                                                                                             public void c(com.d.a.a_2 animator) {

                                                                                             }
                                                                                         }
                            ).a(topInfoView);

                        }
                    } else if (currentFirstVisibleItem < lastFirstVisible) {
                        if (!topInfoHiding && topInfoView.getVisibility() != View.GONE) {
                            topInfoHiding = true;
                            com.b.a.a.c_2.a(com.b.a.a.b_2.SlideOutUp).a(500L).a(new com.d.a.a_2.a_3() {
                                                                                            @Override
                                                                                            public void a(com.d.a.a_2 animator) {

                                                                                            }

                                                                                            @Override
                                                                                            public void b(com.d.a.a_2 animator) {
                                                                                                // Hides the view and clears the flag, so a later
                                                                                                // decrease can start another hide.
                                                                                                topInfoView.setVisibility(View.GONE);
                                                                                                topInfoHiding = false;

                                                                                            }

                                                                                            @Override
                                                                                            public void c(com.d.a.a_2 animator) {

                                                                                            }
                                                                                        }
                            ).a(topInfoView);
                        }
                    }
                    // Stored after either branch, so the next comparison uses this position even
                    // when no animation started.
                    lastFirstVisible = currentFirstVisibleItem;
                }
            }


        });

        messageInput = (EditText) findViewById(R.id.editText);
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView edit, int id, KeyEvent event) {
                boolean handled = false;

                // An Enter key press arrives as IME_NULL twice, once per key action. Consuming the
                // down event and sending on the up event sends once per press, and IME_ACTION_SEND
                // covers the keyboard's own send key.
                if (id == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Do nothing

                    handled = true;
                } else if ((id == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) || id == EditorInfo.IME_ACTION_SEND) {
                    onClickSend(edit);
                    handled = true;
                }
                return handled;
            }
        });

        sendButtonView = findViewById(R.id.layout_button_send);
        sendButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSend(v);
            }
        });

        gotoButton = (ImageButton) findViewById(R.id.top_info_goto);
        setupGotoButton(gotoButton);

        // Released and set to null in onDestroy; every playback site checks for null first.
        soundPlayer = MediaPlayer.create(this, R.raw.message);

        waveLoader = ServiceLocator.getInstance().getWaveService();
        // The wave load starts before messageLoader is assigned below. waveLoadedCallback uses
        // messageLoader, so that assignment must be in place by the time the callback runs.
        waveLoader.loadWave(getWaveId(), waveLoadedCallback);
        messageSender = ServiceLocator.getInstance().getChatManager();
        messageLoader = ServiceLocator.getInstance().getMessageLoader();
        eventHub = ServiceLocator.getInstance().getEventHub();
        chatService = ServiceLocator.getInstance().getChatService();
    }

    /**
     * Handles the sending of a text message
     *
     * @param view the view that triggered sending
     */
    public void onClickSend(View view) {
        // The input is trimmed, so whitespace alone sends nothing and the field keeps its text.
        String message = messageInput.getText().toString().trim();
        if (!message.isEmpty()) {
            // The typed text goes into botMessages at index 0 and is shown at once. After 2500 ms,
            // a reply from createBotMessage is inserted with the sound, using the size minus one
            // after the user's message so that replies advance through their cycle.
            if (botMode) {
                final Message messageObject = new Message();
                messageObject.setText(message);
                messageObject.setSenderId(ownParticipant.getId());
                messageObject.setTime(new DateTime());
                messageObject.setMine(false);
                messageObject.setStatus(-1);
                botMessages.add(0, messageObject);
                showMessages(botMessages);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (soundPlayer != null)
                                    soundPlayer.start();
                                botMessages.add(0, createBotMessage(botMessages.size() - 1));
                                showMessages(botMessages);
                                ErrorReporter.trackReceived();
                            }
                        });
                    }
                }, 2500L);
                messageInput.setText("");
                // In bot mode, one send counts once as sent and once as received right away. The
                // delayed reply adds another received.
                ErrorReporter.trackSent();
                ErrorReporter.trackReceived();
            } else if (NetworkUtils.isOnline(this)) {
                // The input is cleared and the text is shown locally through subscribeNewsletter
                // before the server answers, and sendCallback handles the result. Without a chat
                // id, the wave is reloaded so a later send can find one, and this attempt is
                // reported. Offline, nothing is sent and the text stays.
                if (getChatId() != null) {
                    messageInput.setText("");      // Clear message input field directly after sending
                    subscribeNewsletter(message);
                    messageSender.sendMessage(getChatId(), message, sendCallback);
                } else {
                    if (getWaveId() != null) {
                        waveLoader.loadWave(getWaveId(), waveLoadedCallback);
                    }
                    AlertUtils.showError(this, getString(R.string.error_sending_message));
                    ErrorReporter.report("Error sending message", "Chatid is null", new Exception());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Until permissions are granted, the permissions screen opens with request code 3 and no
        // listeners, subscription or connection are set up.
        if (!PermissionUtils.hasPermissions(this)) {
            PermissionsActivity.launch(this, 3);
        } else {
            // These listeners are removed again in onPause, so they are active only while the
            // screen is in front. The chat service is subscribed to the current wave id on every
            // resume.
            eventHub.addListener(messageListener);
            eventHub.addListener(refreshListener);
            chatService.subscribe(getWaveId());
            chatService.connect();

            // The dialog shown here is closed by waveLoadedCallback on failure or in bot mode,
            // otherwise by messagesCallback.
            if (firstResume) {
                LoadingDialog.show(getSupportFragmentManager());
                firstResume = false;
            } else
                refreshOnResume();
        }
    }

    /**
     * Iterates through the list of contacts and checks if a particular contact of that list
     * is active.
     * @return the 1-based position of an active participant, -1 if the participant is not active,
     * 0 if the participant is not in the list
     */
    private int findParticipantPosition(String participantId, List<Contact> participants) {
        int position = 0;
        for (int i = 0; i < participants.size(); i++) {
            if (participants.get(i).getId().equals(participantId)) {
                // For participants [A, B, C] and id B, the result is 2 when B is active and -1
                // otherwise; an id matching nobody keeps 0. The first match ends the search.
                position = participants.get(i).getState() == ParticipantInfo.ParticipantState.Active ? i + 1 : -1;
                break;
            }
        }
        return position;
    }

    /**
     *  Scrolls the list to the last message.
     */
    private void scrollToBottom() {
        // Nothing scrolls for an empty adapter. The selection is posted so it runs after the list
        // has taken in the data set change.
        if (adapter.getCount() > 0)
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount() - 1);
                }
            });
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventHub.removeListener(messageListener);
        eventHub.removeListener(refreshListener);
    }

    /**
     *  Shows the messages again when the activity is resumed.
     */
    private void refreshOnResume() {
        // Bot mode redraws botMessages without any request. Otherwise a reload without sound runs
        // only while online, behind a dialog that messagesCallback dismisses.
        if (botMode)
            showMessages(botMessages);
        else if (NetworkUtils.isOnline(this)) {
            LoadingDialog.show(getSupportFragmentManager());
            loadMessages(false);
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * GO_UP_TO equal to GO_UP_TO_ORIGIN leads to the waves list, matching the icon set in
     * setupGotoButton; any other value, or no extras, opens the map.
     */
    public void onClickGoto(View view) {
        if (getIntent().getExtras() != null) {
            if(getIntent().getIntExtra("com.obvovo.extra.GO_UP_TO", 0) == GO_UP_TO_ORIGIN){
                openWaves();
            }else{
                openMap();
            }
        }else {
            openMap();
        }
    }
    /**
     *  Opens the map for the current wave.
     */
    private void openMap(){
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("com.obvovo.extra.WAVE_ID", getWaveId());
        // FLAG_ACTIVITY_NO_HISTORY keeps the map out of the back stack, and finish closes this
        // chat, so leaving the map does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    /** Opens the WavesActivity
     */
    private void openWaves(){
        Intent intent = new Intent(this, WavesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    /**
     * Set the title of the chat top bar
     */
    protected void showTitle(Wave wave) {
        titleView = (TextView) findViewById(R.id.top_info_title);
        // Without a custom title, the wave owner's name is shown.
        if (wave.isCustomTitle()) {
            titleView.setText(wave.getCustomTitle());
        } else {
            Contact owner = wave.getOwner();
            titleView.setText(owner.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Only GO_UP_TO_WAVES opens the waves list; every other value, and missing extras, just
        // close the screen.
        if (getIntent().getExtras() != null) {
            if(getIntent().getIntExtra("com.obvovo.extra.GO_UP_TO", 0) == GO_UP_TO_WAVES){
                openWaves();
            }else if(getIntent().getIntExtra("com.obvovo.extra.GO_UP_TO", 0) == GO_UP_TO_ORIGIN){
                finish();
            }else{
                finish();
            }
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null makes the checks in the bot reply and loadMessages skip
        // playback once the player is released.
        if (soundPlayer != null) {
            soundPlayer.release();

            soundPlayer = null;
        }

        super.onDestroy();
    }

    /**
     *  Shows the waves icon on the goto button when it leads back to the waves.
     */
    public void setupGotoButton(ImageButton gotoButton){
        if (getIntent().getExtras() != null) {
            if(getIntent().getIntExtra("com.obvovo.extra.GO_UP_TO", 0) == GO_UP_TO_ORIGIN){
                gotoButton.setImageResource(R.drawable.ic_goto_waves);
            }
        }
    }

    /**
     * Drops the message with the given id from the pending messages, shows it again
     * in the adapter and sends it to the server once more.
     */
    @Override
    public void onMessageRemoved(int id, String messageText) {
        // The loop stops right after the removal, so the for-each never advances over the changed
        // list. The text is then shown locally and sent again through sendCallback, which records
        // it as pending again if it fails once more.
        for (PendingMessage pendingMessage : pendingMessages) {
            if (pendingMessage.getId() == id) {
                pendingMessages.remove(pendingMessage);
                break;
            }
        }
        subscribeNewsletter(messageText);
        messageSender.sendMessage(getChatId(), messageText, sendCallback);
    }

    private int nextMessageId() {
        // Ids start at 0 and grow by one per failed send, so they are unique within this activity
        // instance; onMessageRemoved matches on them.
        return messageCounter++;
    }

    /**
     * Adds the text to the adapter as a local entry with status -1 and redraws without waiting for
     * the server. Nothing is added while ownParticipant is still null.
     */
    private void subscribeNewsletter(String message) {
        if (ownParticipant != null) {
            Message messageObject = new Message();
            messageObject.setText(message);
            messageObject.setSenderId(ownParticipant.getId());
            messageObject.setTime(new DateTime());
            messageObject.setMine(false);
            messageObject.setStatus(-1);
            adapter.addMessage(messageObject, 0, "me", false, null, false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *  Loads the messages of the chat, or the wave first if the chat id is not known yet.
     */
    private void loadMessages(boolean playSound) {
        // With a chat id, messages are fetched and the sound plays when the request starts, if
        // asked for. With only a wave id, the wave loads first and waveLoadedCallback goes on to
        // the messages.
        if (getChatId() != null) {
            messageLoader.loadMessages(getChatId(), messagesCallback);
            if (playSound && soundPlayer != null)
                soundPlayer.start();
        } else if (getWaveId() != null) {
            waveLoader.loadWave(getWaveId(), waveLoadedCallback);
        }
    }

    private Message createBotMessage(int lastMessagesIndex) {
        String messageText;
        // The argument is botMessages.size() - 1 after the user's message was added. The first
        // send gives 0 and case 0, the second 2 and case 1, the third 4 and case 2, the fourth 6
        // and case 3, and the fifth 8 and case 0 again. Sending again before a reply arrives
        // shifts these numbers.
        switch (lastMessagesIndex / 2 % 4) {
            case 0:
                int unicode = 0x1F609;
                // Character.toChars returns the UTF-16 chars for the code point, here a surrogate
                // pair, and the resulting string is appended to the first text after a space.
                String unicodeStr = new String(Character.toChars(unicode));
                messageText = getString(R.string.bot_msg_1) + " " + unicodeStr;
                break;
            case 1:
                messageText = getString(R.string.bot_msg_2);
                break;
            case 2:
                messageText = getString(R.string.bot_msg_3);
                break;
            case 3:
                messageText = getString(R.string.bot_msg_4);
                break;
            default:
                messageText = getString(R.string.bot_msg_1);
                break;
        }
        final Message message = new Message();
        message.setText(messageText);
        // Sender id "2" equals the bot wave owner's id checked in waveLoadedCallback, so
        // showMessages groups consecutive replies and looks up that participant's info.
        message.setSenderId("2");
        message.setTime(new DateTime());
        message.setMine(false);
        message.setStatus(-1);
        return message;
    }

    /**
     * While the field is null, each call tries AppStorage again, so a stored id can be picked up
     * at any time.
     */
    private String getWaveId() {
        if (waveId == null)
            waveId = AppStorage.getWaveId(this);

        return waveId;
    }

    /**
     * While the field is null, each call tries AppStorage again.
     */
    private String getChatId() {
        if (chatId == null)
            chatId = AppStorage.getChatId(this);

        return chatId;
    }

    /**
     * A null id is ignored, so a missing extra never clears a known id. A different new id first
     * calls AppStorage.clearWaveId, then replaces the field.
     */
    private void setWaveId(String waveId) {
        if (waveId == null)
            return;

        if (this.waveId != null && !this.waveId.equals(waveId))
            AppStorage.clearWaveId(this, waveId);

        this.waveId = waveId;
    }

    /**
     * A null id is ignored. A different new id is saved with AppStorage.saveChatId before it
     * replaces the field.
     */
    private void setChatId(String chatId) {
        if (chatId == null)
            return;

        if (this.chatId != null && !this.chatId.equals(chatId))
            AppStorage.saveChatId(this, chatId);

        this.chatId = chatId;
    }

    /**
     * Used to send a 'grouped' (according to the sender id) list of message objects
     * to the adapter (MessageAdapter) to be presented in a list view.
     */
    private void showMessages(List<Message> messages) {
        // An empty list leaves the adapter unchanged. Otherwise the adapter is cleared and filled
        // from the last element to the first, each row getting its sender's position from
        // findParticipantPosition and the sender's state and picture from wave.getParticipantInfo.
        if (messages.size() != 0) {
            adapter.clear();
            String lastSenderName = "";
            boolean newUser = true;

            for (int i = messages.size() - 1; i >= 0; i--) {
                // Grouping compares getSenderId() of consecutive messages. A message whose value
                // equals the one before it gets newUser false.
                if (lastSenderName.equals(messages.get(i).getSenderId()))
                    newUser = false;
                else {
                    // For senders [A, A, B], walking from the end gives B new, A new, then A not
                    // new.
                    newUser = true;
                    lastSenderName = messages.get(i).getSenderId();
                }

                int status = findParticipantPosition(messages.get(i).getSenderId(), wave.getParticipants());
                adapter.addMessage(messages.get(i),
                        status,

                        wave.getParticipantInfo(messages.get(i).getSenderId()).getState(),
                        newUser,
                        wave.getParticipantInfo(messages.get(i).getSenderId()).getPicture(),
                        messages.get(i).isSent());
            }
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /**
     * Pairs a failed message with the adapter count at failure time. The id is copied from the
     * message once, at construction, and onMessageRemoved matches on it.
     */
    private class PendingMessage {
        private Message message;
        private int index;
        private int id;

        public PendingMessage(Message message, int index) {
            this.id = message.getId();
            this.message = message;
            this.index = index;
        }

        public Message getMessage() {
            return message;
        }

        public int getIndex() {
            return index;
        }

        public int getId() {
            return id;
        }
    }
}
