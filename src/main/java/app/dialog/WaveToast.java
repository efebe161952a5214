/*
 * Shows a custom toast pinned to the top of the screen and stretched across its width, carrying a
 * message and an optional title and icon. The class only holds static helpers; showWaveToast
 * builds a plain Toast on each call.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obvovo.R;
import com.obvovo.components.AvatarImageView;

public class WaveToast extends Toast {

    public final static int SHORT_DURATION = Toast.LENGTH_SHORT;

    /**
     * Message-only form: passes -1 for both title and icon so neither is set.
     */
    public static void showWaveMessage(Context context, @StringRes int messageId) {
        showWaveToast(context, context.getString(messageId), -1, -1);
    }

    public static void showWaveToast(final Context context, final String message, @StringRes final int title, @DrawableRes final int icon) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        final View layoutToast = inflater.inflate(R.layout.wave_toast, null);

        TextView messageText = (TextView) layoutToast.findViewById(R.id.tvMessageWaveToast);
        messageText.setText(message);

        // -1 means no title; any other value must be a valid string resource, or getString throws
        // Resources.NotFoundException.
        if (title != -1) {
            TextView titleText = (TextView) layoutToast.findViewById(R.id.tvTitleWaveToast);
            titleText.setText(context.getString(title));
            titleText.setVisibility(View.VISIBLE);
        }

        // An icon other than -1 is set on the avatar view, which is then made visible.
        if (icon != -1) {
            AvatarImageView image = (AvatarImageView) layoutToast.findViewById(R.id.rivWaveToast);
            image.setImageResource(icon);
            image.setVisibility(View.VISIBLE);
        }

        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        // The duration is always LENGTH_LONG, whatever the caller wants.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layoutToast);
        toast.show();
    }

    /**
     * Protected, and the static helpers never create a WaveToast instance.
     */
    protected WaveToast() {
        super(null);
    }
}
