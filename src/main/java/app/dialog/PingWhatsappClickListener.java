/*
 * Closes the ping dialog and, if a listener is set, sends the presenter's ping message through
 * waveSettings.sendWhatsapp. No recipient list is built here, unlike the SMS path.
 */
package app.dialog;

import android.view.View;

import com.obvovo.R;

import app.presenter.ChatListener;
import app.presenter.WaveConfigurationPresenter;

public class PingWhatsappClickListener implements View.OnClickListener {

    public final PingDialog dialog;

    public PingWhatsappClickListener(final PingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();

        if (this.dialog.listener != null) {
            final WaveConfigurationPresenter presenter = ((ChatListener)this.dialog.listener).presenter;
            presenter.waveSettings.sendWhatsapp(presenter.getString2(R.string.wave_conf_ping_message));
        }
    }
}
