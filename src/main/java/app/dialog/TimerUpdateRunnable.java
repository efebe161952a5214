/*
 * Refreshes a WaveTimer on the main thread. When progressDone is set, it updates the time text and
 * sets the bar to the elapsed share of duration as a percentage, capped at 100.
 */
package app.dialog;

import com.obvovo.components.WaveTimer;

public class TimerUpdateRunnable implements Runnable {

    public final WaveTimer timer;

    public TimerUpdateRunnable(final WaveTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        if (this.timer.progressDone) {
            this.timer.updateTimeText();
            // For example, 150000 ms elapsed of 600000 gives 25. duration must be non-zero for
            // this long division.
            this.timer.progressBar.setProgress((int) Math.min(100, (this.timer.timeSource.currentTimeMillis() - this.timer.startTime) * 100 / this.timer.duration));
        }
    }
}
