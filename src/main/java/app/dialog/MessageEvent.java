package app.dialog;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows a message as the app's toast; run on the main thread.
 */
public class MessageEvent implements Function0<Unit> {

    public final Activity activity;
    public final int message;

    public MessageEvent(Activity activity, int message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public Unit invoke() {
        WaveToast.showWaveMessage(activity, message);
        return Unit.INSTANCE;
    }
}
