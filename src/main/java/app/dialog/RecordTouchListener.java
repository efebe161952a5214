/*
 * Drives press-and-hold voice recording on the chat bar. A press checks the microphone permission
 * and asks for it if missing. With permission granted, the press marks the gesture active through
 * ChatBar.canceled, resets and schedules the timers, swaps in the recorder bar, and starts a
 * MediaRecorder through the presenter's AudioRecorderHelper. While the gesture is active, moves go
 * to ChatBar.handleSwipe with the raw X, and release or cancel stops the recording and hides the
 * cancel bar. The static recordingSeconds, counted up by the timer task, decides on release
 * whether the recording is kept.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvovo.R;
import com.obvovo.components.ChatBar;

import app.ui.ChatBarListener;
import app.core2.AudioRecorderHelper;
import app.navigator.BaseNavigatorActivity;
import app.presenter.ChatPresenter;

public class RecordTouchListener implements View.OnTouchListener {

    public final ChatBar chatBar;

    public RecordTouchListener(final ChatBar chatBar) {
        this.chatBar = chatBar;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            final boolean hasPermission = ContextCompat.checkSelfPermission(this.chatBar.getContext(),
                    "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;

            // Without permission, no recording starts on this press, and canceled stays false, so
            // the following MOVE and UP events are ignored. The permission result returns to the
            // activity under request code 1003.
            if (!hasPermission && this.chatBar.callbacks != null) {
                final ChatPresenter presenter = (ChatPresenter) ((ChatBarListener) this.chatBar.callbacks).chatFragment.presenter;
                ActivityCompat.requestPermissions((BaseNavigatorActivity) presenter.model,
                        new String[]{"android.permission.RECORD_AUDIO"}, 1003);
            }

            if (hasPermission) {
                final ChatBar chatBar = this.chatBar;
                // canceled marks an active press; ChatBarBlinkRunnable and the MOVE and UP
                // branches below all check it.
                chatBar.canceled = true;
                ChatBar.recordingSeconds = 0L;
                chatBar.isRecording = true;
                chatBar.swipeEnabled = true;
                chatBar.chatBarLayout.setVisibility(View.INVISIBLE);
                chatBar.recorderBarLayout.setVisibility(View.VISIBLE);
                ((Vibrator) chatBar.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
                // Each task is removed before it is posted, so a repeated press never leaves two
                // copies queued. The 800 ms and 1000 ms delays match the ones the blink and timer
                // runnables repost with.
                chatBar.timerHandler.removeCallbacks(chatBar.cancelTask);
                chatBar.timerHandler.postDelayed(chatBar.cancelTask, 800L);
                chatBar.handler.removeCallbacks(chatBar.longPressTask);
                chatBar.handler.postDelayed(chatBar.longPressTask, 1000L);

                if (chatBar.callbacks != null) {
                    final ChatPresenter presenter = (ChatPresenter) ((ChatBarListener) chatBar.callbacks).chatFragment.presenter;
                    final AudioRecorderHelper recorder = presenter.settingsStore;
                    boolean started = false;
                    try {
                        // Stops any earlier recording before a new output file and recorder are
                        // set up.
                        recorder.stopRecording();
                        recorder.prepareOutputFile();
                        (recorder.recorder = new MediaRecorder()).setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        recorder.recorder.setOutputFile(recorder.outputPath);
                        recorder.recorder.setOnErrorListener(recorder.errorListener);
                        recorder.recorder.setOnInfoListener(recorder.infoListener);
                        recorder.recorder.prepare();
                        recorder.recorder.start();
                        started = true;
                    } catch (Exception e) {
                        recorder.logger.error("RecordAudioHelper", "Could not start recording", e);
                        final MediaRecorder mediaRecorder = recorder.recorder;
                        if (mediaRecorder != null) {
                            try {
                                mediaRecorder.release();
                            } catch (Exception releaseException) {
                                recorder.logger.error("RecordAudioHelper", "Error aborting start of recording", releaseException);
                            } finally {
                                recorder.recorder = null;
                            }
                        }
                    }
                    // The user sees the generic error, but the recorder bar stays visible and the
                    // gesture stays active until release.
                    if (!started) {
                        presenter.view.showMessage(R.string.error_generic);
                    }
                }

                // The raw screen X of the press is kept for the swipe handling during MOVE.
                this.chatBar.startX = motionEvent.getRawX();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (this.chatBar.canceled) {
                // True only on UP once ChatBarTimerRunnable has counted at least one second.
                ChatBar.stopRecording(this.chatBar,
                        motionEvent.getAction() == MotionEvent.ACTION_UP && ChatBar.recordingSeconds > 0L);
                ChatBar.hideCancelBar(this.chatBar);
                this.chatBar.canceled = false;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.chatBar.canceled) {
                ChatBar.handleSwipe(this.chatBar, motionEvent.getRawX());
            }
        }

        // Returning true consumes every event, including DOWN, which keeps the following MOVE and
        // UP events coming to this listener.
        return true;
    }
}
