package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.obvovo.R;

/**
 * Alert dialog built on the shared wave_alert_dialog layout: title, bullet
 * list, HTML body and two buttons.
 *
 */
public class WaveAlertDialog extends AlertDialog {

	public Context context;
	public View emptyView;
	public Button negativeButton;
	public Button positiveButton;
	public TextView tvBody;
	public LinearLayout llBodyContainer;
	public LinearLayout clContent;
	/**
	 * the callback listener
	 */
	public ButtonListener listener;
	/**
	 * whether tapping the empty area dismisses the dialog
	 */
	public boolean cancelable;
	/** title texts, body text */
	public TextView tvTitle;
	public CharSequence title;
	public CharSequence styledTitle;
	public String body;
	public String highlightText;
	public String[] bullets;
	public String positiveText;
	public String negativeText;
	public int positiveButtonBackground;
	public boolean walkthroughStyle;
    public int bulletSize;

	/**
	 * Creates the dialog with the WaveDialog style; touches outside of it do
	 * not close it.
	 */
	public WaveAlertDialog(final Context context, final PositiveClickListener wubuttonListener){
		// Touches outside never close it; dismissal from the empty area goes through its own click
		// handler.
		super(context, R.style.WaveDialog);
		setCanceledOnTouchOutside(false);
		this.context = context;
		cancelable = true;
		// -1 means no custom positive background; any other value is applied as a drawable
		// resource in onCreate.
		positiveButtonBackground = -1;
	}

	/**
	 * Colors the first occurrence of target inside source.
	 */
	public final Spannable highlight(String source, String target){

		// Expects target to occur in source. Example: source "Call now", target "now" gives start
		// 5, end 8.
		final int start = source.indexOf(target);
		final int end = start + target.length();
		int color = ContextCompat.getColor(context, R.color.primary_blue_light);
		final Spannable highlighted = new SpannableString(source);
		highlighted.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return highlighted;
	}

	/**
	 * onCreate reads the fields once, so they must be set before the dialog is first shown.
	 */
	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wave_alert_dialog);
		tvTitle = findViewById(R.id.tvTitle);
		tvBody = (TextView) findViewById(R.id.tvBody);
		llBodyContainer = findViewById(R.id.llBodyContainer);
		clContent = findViewById(R.id.clContent);
		negativeButton = (Button) findViewById(R.id.btnNegative);
		positiveButton = (Button) findViewById(R.id.btnPositive);
		emptyView = findViewById(R.id.vEmpty);

		negativeButton.setOnClickListener(new PositiveClickListener(this));
		positiveButton.setOnClickListener(new NegativeClickListener(this));
		emptyView.setOnClickListener(new DismissIfCancelableClickListener(this));

		// A styled title takes precedence over title; only the plain title gets the font_l size.
		if(styledTitle == null){
			if(title != null){
				tvTitle.setText(title);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_l));
			}else{
				tvTitle.setVisibility(View.GONE);
			}
		}else{
			// The highlight is rebuilt from plain text, so any spans already in styledTitle are
			// dropped.
			if(highlightText != null){
				tvTitle.setText(highlight(styledTitle.toString(), highlightText));
			}else{
				tvTitle.setText(styledTitle);
			}
		}

		// Each bullet inflates its own row, in array order; an empty array adds nothing.
		if(bullets != null){
			for(int i = 0; i < bullets.length; i++){
				View dot = getLayoutInflater().inflate(R.layout.item_dialog_with_dot, null);
				TextView tvText = (TextView) dot.findViewById(R.id.tvText);

				tvText.setText(bullets[i]);
				// A bulletSize of 0 keeps the row layout's text size; otherwise it names a dimension
				// applied in pixels.
				if(bulletSize != 0) {
					tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(bulletSize));
				}
				llBodyContainer.addView(dot);
			}
		}

		// A null body hides the body view; otherwise the text is parsed as HTML.
		if(body == null){
			tvBody.setVisibility(View.GONE);
		}else{
			tvBody.setText(Html.fromHtml(body));
		}

		if(positiveText == null){
			positiveButton.setVisibility(View.GONE);
		}else{
			positiveButton.setText(positiveText);
		}

		if(positiveButtonBackground != -1){
			positiveButton.setBackgroundResource(positiveButtonBackground);
		}

		if(negativeText == null){
			negativeButton.setVisibility(View.GONE);
		}else{
			negativeButton.setText(negativeText);
		}
		// Set before the instruction style so that style's white text can replace it.
		tvBody.setTextColor(context.getResources().getColor(R.color.primary_blue_dark));

		// Runs last so its colors and backgrounds override everything above, including a custom
		// positive background.
		if(walkthroughStyle){
			clContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.walkthrough_dialog_background));
			tvTitle.setTextColor(ContextCompat.getColor(context, R.color.primary_white));
			tvBody.setTextColor(ContextCompat.getColor(context, R.color.primary_white));

			positiveButton.setBackgroundResource(R.drawable.white_button);
			positiveButton.setTextColor(ContextCompat.getColor(context, R.color.primary_purple));

			negativeButton.setBackgroundResource(R.drawable.purple_dark_button);
			negativeButton.setTextColor(ContextCompat.getColor(context, R.color.primary_white));
		}
	}

	/**
	 * Keeps the cancelable field in step with the framework setting.
	 */
	@Override public void setCancelable(boolean cancelable){
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}

	/**
	 * Callback methods for the dialog's button clicks.
	 *
	 */
	public interface ButtonListener {

		void onPositive();

		void onNegative();
	}
}
