package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvovo.R;

/**
 * Dialog whose positive button stays disabled while a countdown runs.
 *
 */
public class CountdownDialog extends AlertDialog {

	public Context context;
	public View emptyView;
	public Button negativeButton;
	public Button positiveButton;
	/**
	 * the callback listener
	 */
	public ConfirmListener listener;
	/**
	 * whether tapping the empty area dismisses the dialog
	 */
	public boolean cancelable;
	/** title texts, button texts */
	public TextView titleView;
	public String title;
	public String negativeText;
	public int secondsLeft;
	public Handler handler;
	public Runnable tickRunnable;

	/**
	 * Creates the dialog with the WaveDialog style and a countdown of 31
	 * seconds; touches outside of it do not close it.
	 */
	public CountdownDialog(final Context context, final CancelClickListener cancelClickListener) {
		super(context, R.style.WaveDialog);
		setCanceledOnTouchOutside(false);
		this.context = context;
		cancelable = true;
		// 31 so the first tick in onCreate decrements to 30 and the label shows 30.
		secondsLeft = 31;
		handler = new Handler();
	}

	/**
	 * Cancels any pending tick and clears tickRunnable, so the next tick posts a new one.
	 */
	public final void stopTicking() {
		if (handler != null) {
			if (tickRunnable == null) {
				tickRunnable = new CountdownTick(this);
			}
			handler.removeCallbacks(tickRunnable);
		}
		tickRunnable = null;
	}

	/**
	 * Counts one second down and schedules the next tick, or enables the
	 * positive button once the time is up.
	 */
	public final void tick() {
		// At 0 the button is enabled with the full label and no further tick is posted.
		if (secondsLeft <= 0) {
			// expired
			stopTicking();
			positiveButton.setEnabled(true);
			positiveButton.setText(context.getString(R.string.forgot_password_screen_call_me));
		} else {
			// Decrements before updating the label, so the shown count is the remaining seconds,
			// e.g. 31 shows 30.
			secondsLeft--;
			positiveButton.setEnabled(false);
			positiveButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			positiveButton.setText(context.getString(R.string.forgot_password_screen_call_me) + " (" + secondsLeft + ")");
			// Reuses one runnable per run so removeCallbacks can match it by identity.
			handler.postDelayed(tickRunnable == null ? (tickRunnable = new CountdownTick(this)) : tickRunnable, 1000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wave_alert_dialog);
		titleView = findViewById(R.id.tvTitle);
		negativeButton = findViewById(R.id.btnNegative);
		positiveButton = findViewById(R.id.btnPositive);
		emptyView = findViewById(R.id.vEmpty);
		negativeButton.setOnClickListener(new CancelClickListener(this));
		positiveButton.setOnClickListener(new ConfirmClickListener(this));
		emptyView.setOnClickListener(new CancelableDismissListener(this));

		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}

		if (negativeText == null) {
			negativeButton.setVisibility(View.GONE);
		} else {
			negativeButton.setText(negativeText);
		}
		// Starts the countdown; the positive button is disabled from the first tick.
		tick();
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}
	/**
	 * Marker type for the object notified by the confirm button.
	 *
	 */
	public interface ConfirmListener {

	}
}
