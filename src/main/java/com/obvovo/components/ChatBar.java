/*
 * Builds the chat input bar from the chat_bar layout and hands each control (mic, attachment
 * button, editor area, text field and send button) to a helper listener that receives this bar and
 * works through its public fields. Static helpers act on a given bar: handleSwipe sizes the cancel
 * bar as the finger slides from startX, stopRecording ends a recording and later passes its length
 * to AttachmentTask, and sendMessage routes typed text to the chat presenter's sender. The static
 * recordingSeconds counter is shared by all instances and shown by updateTimeText. View changes
 * are posted to the main looper, so these helpers may be called from other threads.
 */
package com.obvovo.components;

import app.di.AppComponent;
import app.ui.ChatBarListener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovo.R;

import app.dialog.ChatBarBlinkRunnable;
import app.dialog.ChatBarClickListener;
import app.dialog.ChatBarEditorActionListener;
import app.dialog.ChatBarRevealTask;
import app.dialog.ChatBarTextWatcher;
import app.dialog.ChatBarTimerRunnable;
import app.dialog.ChatBarUpdateRunnable;
import app.dialog.RecordTouchListener;
import app.dialog.ShowKeyboardClickListener;
import app.dialog.WaveformRunnable;


import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.presenter.ChatPresenter;
import app.presenter.ChatSendCallback;


import app.logging.Logger2;

public class ChatBar extends LinearLayout {
    /**
     * Shared by every ChatBar instance because it is static; updateTimeText reads it, and
     * stopRecording takes its value and then zeroes it.
     */
    public static long recordingSeconds = 0;
    public static final int defaultState = 0;
    public ImageView picButton, micButton, recordingMic;
    public RelativeLayout chatBarLayout;
    public RelativeLayout recorderBarLayout;
    public View cancelBar;
    public TextView cancelledText, timeText;
    public LinearLayout swipeTextLayout;
    public boolean isRecording, canceled, swipeEnabled;
    /**
     * X coordinate where the current touch began; handleSwipe measures the cancel bar width from
     * it.
     */
    public float startX;
    @NonNull
    public final Logger2 settings;
    public ChatBarCallbacks callbacks;
    public Button sendButton;
    public Handler handler;
    public Runnable longPressTask, cancelTask;
    public Handler timerHandler;
    public LinearLayout chatEditorLayout, chatButtonLayout;
    public EditText messageEdit;
    /**
     * Display width in pixels, read once at construction; handleSwipe splits it in half and
     * setCancelBarSize compares widths against it exactly.
     */
    public final int screenWidth;


    /**
     * Empty marker type; sendMessage casts the held value to ChatBarListener, so any other
     * implementation fails at that cast.
     */
    public interface ChatBarCallbacks {
    }

    public ChatBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final AppComponent appComponent = AppComponent.getInstance2();
        this.settings = appComponent.createPrefs(context);

        // Inflates chat_bar with this view as root, so the lookups below search the inflated
        // children.
        final View view = View.inflate(context, R.layout.chat_bar, this);
        final ImageView attachmentButton = view.findViewById(R.id.ivBtnPic);
        final ImageView ivBtnMicButton = view.findViewById(R.id.ivBtnMic);
        final RelativeLayout rlChatBarLayout = view.findViewById(R.id.rlChatBar);
        final RelativeLayout rlRecorderBarLayout = view.findViewById(R.id.rlRecorderBar);
        final View viewCancelBarView = view.findViewById(R.id.vCancelBar);
        final TextView cancelledTextView = view.findViewById(R.id.tvCancelledText);
        final TextView timeTextView = view.findViewById(R.id.tvTime);
        final LinearLayout swipeTextLinearLayout = view.findViewById(R.id.llSwipeText);
        final ImageView recordingMicImageView = view.findViewById(R.id.ivRecordingMic);
        final Button sendMessageButton = view.findViewById(R.id.btnSendMessage);
        final LinearLayout chatEditorLinearLayout = view.findViewById(R.id.llChatEditor);
        final LinearLayout chatButtonLinearLayout = view.findViewById(R.id.llChatButton);
        final EditText editMessageEditText = view.findViewById(R.id.etMessage);

        this.micButton = ivBtnMicButton;
        this.picButton = attachmentButton;
        this.chatBarLayout = rlChatBarLayout;
        this.recorderBarLayout = rlRecorderBarLayout;
        this.cancelBar = viewCancelBarView;
        this.cancelledText = cancelledTextView;
        this.timeText = timeTextView;
        this.swipeTextLayout = swipeTextLinearLayout;
        this.recordingMic = recordingMicImageView;
        this.sendButton = sendMessageButton;
        this.chatEditorLayout = chatEditorLinearLayout;
        this.chatButtonLayout = chatButtonLinearLayout;
        this.messageEdit = editMessageEditText;

        // The no-argument Handler binds to the looper of the thread running the constructor.
        this.handler = new Handler();
        this.timerHandler = new Handler();
        // Each helper runnable and listener set up below receives this bar and works through its
        // public fields.
        this.longPressTask = new ChatBarTimerRunnable(this);
        this.cancelTask = new ChatBarBlinkRunnable(this);

        // Turning off horizontal scrolling and capping the field at six lines lets a message wrap
        // and grow up to six lines; the Send IME action pairs with the editor action listener set
        // below.
        messageEdit.setHorizontallyScrolling(false);
        messageEdit.setMaxLines(6);
        messageEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);

        micButton.setOnTouchListener(new RecordTouchListener(this));

        picButton.setOnClickListener(new AttachmentClickListener(this));

        chatButtonLayout.setOnClickListener(new ShowKeyboardClickListener(this));

        messageEdit.addTextChangedListener(new ChatBarTextWatcher(this));

        messageEdit.setOnEditorActionListener(new ChatBarEditorActionListener(this));

        sendButton.setOnClickListener(new ChatBarClickListener(this));
    }

    /**
     * Zero width collapses the cancel bar and removes the swipe text's right margin.
     */
    public static void hideCancelBar(final ChatBar chatBar) {
        chatBar.setCancelBarSize(0);
    }

    /**
     * stepX is how far the finger has moved left of startX: with startX 900 and xPoint 700 the bar
     * becomes 200 px wide; a move to the right gives a negative step, which is clamped to 0.
     */
    public static void handleSwipe(final ChatBar chatBar, final float xPoint) {
        final int stepX = (int)(chatBar.startX - xPoint);

        // Half width uses integer division, so 1080 gives 540; in the left half canceled is set to
        // false, WaveformRunnable starts on a new thread, ChatBarUpdateRunnable runs two seconds
        // later, and the bar width is left unchanged.
        if (xPoint < (float) (chatBar.screenWidth / 2)) {
            chatBar.canceled = false;
            new Thread(new WaveformRunnable(chatBar)).start();
            new Handler().postDelayed(new ChatBarUpdateRunnable(chatBar), 2000);
        } else {
            chatBar.setCancelBarSize(stepX < 0 ? 0 : stepX);
        }
    }

    /**
     * callbacks must be a ChatBarListener whose fragment's presenter is a ChatPresenter, or
     * the casts throw ClassCastException. Empty text sends nothing; other text is sent to
     * presenter.chatId.
     */
    public static void sendMessage(ChatBar chatBar) {
        if (chatBar.callbacks != null) {
            final ChatBarListener owner = (ChatBarListener)chatBar.callbacks;
            final String messageString = chatBar.messageEdit.getText().toString();
            final ChatPresenter presenter = (ChatPresenter)owner.chatFragment.presenter;
            if (messageString.length() > 0) {
                presenter.messageSender.send(presenter.chatId, messageString,
                        new ChatSendCallback(presenter, messageString));
            }
        }
        // The field is cleared in every case, including null callbacks and empty text.
        chatBar.messageEdit.setText("");
    }

    public static void updateCancelBarSize(ChatBar chatBar, int width) {
        chatBar.setCancelBarSize(width);
    }

    /**
     * The count is copied before it is zeroed, so AttachmentTask, posted 500 ms later on the main
     * thread, still gets the recorded duration while updateTimeText shows 00:00; nothing is posted
     * when callbacks is null.
     */
    public static void stopRecording(ChatBar chatBar, boolean shouldSend) {
        final int mRecordingSeconds = (int) recordingSeconds;
        recordingSeconds = 0L;
        chatBar.isRecording = false;
        Vibrator v = (Vibrator) chatBar.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
        new Handler(Looper.getMainLooper()).post(new ChatBarRevealTask(chatBar));
        chatBar.updateTimeText();
        if (chatBar.callbacks != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new AttachmentTask(chatBar, shouldSend, mRecordingSeconds), 500);
        }
    }

    /**
     * Builds new params with the given width and the bar's current height, pinned to the parent's
     * right edge, and sets the swipe text's right margin to the same width so the text stays left
     * of the bar.
     */
    private void setCancelBarSize(final int width) {
        final RelativeLayout.LayoutParams barParams
                = new RelativeLayout.LayoutParams(width, cancelBar.getHeight());

        barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        final RelativeLayout.LayoutParams swipeTextParams
                = (RelativeLayout.LayoutParams) swipeTextLayout.getLayoutParams();
        swipeTextParams.setMargins(0, 0, width, 0);

        // Applied on the main thread so callers on other threads can resize; the cancelled text
        // shows only when width exactly equals screenWidth.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (width == screenWidth) {
                    cancelledText.setVisibility(VISIBLE);
                } else {
                    cancelledText.setVisibility(GONE);
                }
                cancelBar.setLayoutParams(barParams);
                swipeTextLayout.setLayoutParams(swipeTextParams);
            }
        });
    }

    /**
     * Formats the shared counter as two-digit minutes and seconds, so 125 gives 02:05; the pattern
     * pads but does not cap, so 6000 gives 100:00. The strings are built on the calling thread and
     * only setText is posted to the main looper.
     */
    public final void updateTimeText() {
        final NumberFormat format = new DecimalFormat("00");
        final String minutes = format.format((int) (recordingSeconds / 60));
        final String seconds = format.format((int) (recordingSeconds % 60));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                timeText.setText(minutes + ":" + seconds);
            }
        });
    }

    /**
     * The stored value must also be a ChatBarListener for sendMessage to work; with null,
     * sendMessage sends nothing and stopRecording posts no AttachmentTask.
     */
    public void setChatBarCallbacks(ChatBarCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
