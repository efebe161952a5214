package com.obvovo.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obvovo.R;
import com.obvovo.data.entity.Wave;

import app.core.WaveFormatter;
import app.core2.TimeTextFormatter;
import app.di.AppComponent;
import app.dialog.TimerTickRunnable;
import app.model.PersistableData;
import app.ui.MapFragment;

import java.text.ParseException;

/***
 * Component to represent the remaining time on wave.
 *
 */

public class WaveTimer extends RelativeLayout {
    public TimerListener listener;
    public TextView timeText, measureText;
    public boolean finished, progressDone;
    public ProgressBar progressBar;
    public Wave wave;
    public int progress;
    public boolean active;
    /**
     * Ticks run on this thread; it is replaced only after it terminates.
     */
    public Thread countdownThread;
    public WaveFormatter timeSource = AppComponent.getInstance2().getDispatcher();
    public long duration;
    public long startTime;

    public WaveTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wave_timer, this);
        progressBar = findViewById(R.id.tpTime);
        timeText = findViewById(R.id.tvTime);
        measureText = findViewById(R.id.tvTimeMeasure);
    }

    /*****
     * Gets the elapsed time in percentage.
     */

    private int getProgressTime() {
        // Elapsed share in whole percent, capped at 100: 150000 ms of a 600000 ms wave gives
        // 150000 * 100 / 600000 = 25. Integer division truncates; duration must be non-zero.
        long diff = timeSource.currentTimeMillis() - startTime;
        long result = diff * 100 / duration;
        if (result > 100) {
            return 100;
        }
        // A start time in the future gives a negative result, returned as is.
        return Math.round(result);
    }

    /*****
     * Updates waiting time text in a countdown.
     */

    public final void updateTimeText() {
        PersistableData data = timeSource.toFormattedTime(wave);
        long remainingTimeMillis = timeSource.getWaveDuration(wave);
        // a duration of one year marks an unlimited wave
        if (wave.getDuration() == 31536000000L) {
            timeText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.wave_symbols_font));
            timeText.setText("A");
            measureText.setText(getContext().getString(R.string.wave_conf_request_unlimited));
        } else if (remainingTimeMillis < 1000) {
            // The listener must be a MapFragment.PanelTimerListener, since it is cast to reach the
            // expiry dialog.
            if (listener != null) {
                timeText.setText(String.valueOf(0));
                measureText.setText(getContext().getString(R.string.wave_timer_component_time_measure_min));
                finished = true;
                ((MapFragment.PanelTimerListener) listener).mapFragment.showWaveExpiredDialog();
            }
        } else {
            timeText.setText(((TimeTextFormatter.TimeParts) data).value);
            measureText.setText(((TimeTextFormatter.TimeParts) data).shortUnit);
        }
    }

    /*****
     * Starts the countdown of date
     */

    public final void startCountdown() {
        // Does nothing while paused; setActive(true) must come first.
        if (active) {
            finished = false;

            // A Thread can be started only once, so a finished one is replaced; the isAlive check
            // leaves a running one alone.
            if (countdownThread == null || countdownThread.getState() == Thread.State.TERMINATED) {
                countdownThread = new Thread(new TimerTickRunnable(this));
            }

            if (!countdownThread.isAlive()) {
                countdownThread.start();
            }
        }
    }

    /***
     * Sets the status of component as active or paused.
     *
     * @param active  boolean that determines if wave's timer is paused or active.
     */

    public void setActive(boolean active) {
        this.active = active;
    }

    /***
     * Sets the start date and time of wave to display the remaining time correctly
     *
     * @param wave  wave to show.
     */

    public void setStartDateAndRequestTime(Wave wave) {
        this.wave = wave;

        duration = this.wave.getDuration();
        try {
            startTime = timeSource.parseTime(wave.getStartAt());
        } catch (ParseException e) {
            // the start time stays unchanged when the date can't be parsed
        }

        updateTimeText();

        // Unlimited waves show an empty bar and never start the countdown from here.
        if (wave.getDuration() == 31536000000L) {
            progressBar.setProgress(0);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the fill runs only after the first layout.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Fills 0 up to the current percentage at 7 ms a step: 25%
                                    // takes 26 steps, about 182 ms, after the 750 ms delay. The
                                    // limit is re-read every step.
                                    for (int i = 0; i <= getProgressTime(); i++) {
                                        try {
                                            Thread.sleep(7);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        progressBar.setProgress(i);
                                    }
                                    // The countdown starts only after the fill.
                                    progressDone = true;
                                    startCountdown();
                                }
                            }).start();
                        }
                    }, 750);
                }
            });
        }
    }

    /***
     * Sets the listener for changes on wave's timer.

     * @param timerListener a callback for timer listener.
     */

    public void setTimerListener(TimerListener timerListener) {
        this.listener = timerListener;
    }

    /***
     * Sets the type of background for Timer.

     * @param timerType an enum that defines the type of background for the wave timer component.
     */

    public void setTimerType(TimerType timerType) {
        int backgroundRes = 0;
        // Only ACTIVE starts the countdown; the other types only change the background.
        switch (timerType) {
            case ACTIVE:
                backgroundRes = R.drawable.wave_timer_background;
                startCountdown();
                break;
            case WAITING:
                backgroundRes = R.drawable.wave_timer_background_waiting;
                break;
            case WAITING_ME:
                backgroundRes = R.drawable.wave_timer_background_waiting_me;
                break;
        }
        progressBar.setBackgroundDrawable(getContext().getResources().getDrawable(backgroundRes));
    }

    public enum TimerType {
        ACTIVE,
        WAITING,
        WAITING_ME
    }

    public interface TimerListener {

    }
}
