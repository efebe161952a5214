/*
 * Offers a choice between pinging wave members by SMS or by WhatsApp. onCreate inflates the
 * layout, finds the two buttons and the empty area, and posts a layout runnable to each button so
 * it runs after the view is laid out. It then wires the click handlers: each send handler
 * dismisses the dialog and acts through listener when one is set, and a tap on the empty area
 * dismisses while dismissable is true.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.obvovo.R;

public class PingDialog extends AlertDialog {

    public View emptyView;
    public LinearLayout sendMessageButton;
    public LinearLayout sendWhatsappButton;

    /**
     * The send handlers cast this to ChatListener, so any value assigned here must be one.
     */
    public PingDialogListener listener;

    public boolean dismissable;

    public PingDialog(final Context context, final WhatsappButtonLayoutRunnable whatsappCallback) {
        super(context, R.style.WaveDialog);

        // Outside touches do not cancel the dialog; closing goes through the empty-area handler
        // instead.
        setCanceledOnTouchOutside(false);
        this.dismissable = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wave_ping_dialog);

        this.emptyView = (View)this.findViewById(R.id.vEmpty);
        this.sendMessageButton = (LinearLayout)this.findViewById(R.id.btnSendMessage);
        this.sendWhatsappButton = (LinearLayout)this.findViewById(R.id.btnSendWhatsapp);

        this.sendWhatsappButton.post(new WhatsappButtonLayoutRunnable(this));
        this.sendMessageButton.post(new SendButtonLayoutRunnable(this));
        this.sendMessageButton.setOnClickListener(new PingSmsClickListener(this));
        this.sendWhatsappButton.setOnClickListener(new PingWhatsappClickListener(this));
        this.emptyView.setOnClickListener(new DismissOnClickListener(this));
    }

    public interface PingDialogListener {}
}
