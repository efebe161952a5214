/*
 * Sends the ping message by SMS to all valid wave members except the owner. After dismissing the
 * dialog, it reads the presenter from the dialog's listener and collects each member's msisdn.
 * With no numbers it reports an error; otherwise it builds one smsto uri for all the numbers and
 * passes it with the message to waveSettings.sendSms.
 */
package app.dialog;

import android.net.Uri;
import android.view.View;

import com.obvovo.R;
import com.obvovo.data.entity.User;

import java.util.ArrayList;
import java.util.List;

import app.presenter.ChatListener;
import app.presenter.WaveConfigurationPresenter;

public class PingSmsClickListener implements View.OnClickListener {

    public final PingDialog dialog;

    public PingSmsClickListener(final PingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();

        // Without a listener the dialog simply closes and nothing is sent.
        if (this.dialog.listener != null) {
            final WaveConfigurationPresenter presenter = ((ChatListener)this.dialog.listener).presenter;
            final List<User> users = presenter.wave.getValidWaveMemberUsersWithoutMe(presenter.ownerId);

            final ArrayList<String> phoneList = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                phoneList.add(users.get(i).getMsisdn());
            }

            // An empty member list logs a warning and shows the generic error instead of opening a
            // message with no recipients.
            if (phoneList.size() < 1) {
                presenter.settings.warn("WaveConfigurationPresenter", "No users to send message", null);
                presenter.view.showMessage(R.string.error_generic);
            } else {
                final String message = presenter.getString2(R.string.wave_conf_ping_message);

                // Recipients of an smsto: uri are separated by ';'
                final StringBuilder phoneBuffer = new StringBuilder();
                // The first number goes in without a separator, so numbers 111, 222 and 333 give
                // smsto:111;222;333.
                phoneBuffer.append(phoneList.get(0));
                for (int i = 1; i < phoneList.size(); i++) {
                    phoneBuffer.append(";");
                    phoneBuffer.append(phoneList.get(i));
                }

                final Uri uri = Uri.parse("smsto:" + phoneBuffer);
                presenter.waveSettings.sendSms(message, uri);
            }
        }
    }
}
