/*
 * A background loop that posts a TimerUpdateRunnable to the main thread of the WaveTimer's
 * context, then sleeps a minute, until the timer is finished or its context is null. The first
 * update is posted immediately.
 */
package app.dialog;

import android.os.Handler;

import com.obvovo.components.WaveTimer;

public class TimerTickRunnable implements Runnable {

    public final WaveTimer timer;

    public TimerTickRunnable(final WaveTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        while (this.timer.getContext() != null && !this.timer.finished) {
            new Handler(this.timer.getContext().getMainLooper()).post(new TimerUpdateRunnable(this.timer));

            try {
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
