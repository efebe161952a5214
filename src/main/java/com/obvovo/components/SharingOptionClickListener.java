/*
 * Handles a tap on one share target; the index fixed at construction picks which share call runs.
 * Each case casts the adapter's listener to SharingOptionsContext, reads a share string from its
 * Context and hands it to the SharingOptions' userSession. Indices outside 0 to 8 do nothing.
 */
package com.obvovo.components;

import android.view.View;

import com.obvovo.R;

public class SharingOptionClickListener implements View.OnClickListener {
    /**
     * The casts in onClick throw ClassCastException if this adapter's listener is any
     * ShareListener other than SharingOptionsContext.
     */
    public final SharingOptions.ShareAdapter holder;
    public final int optionIndex;

    public SharingOptionClickListener(SharingOptions.ShareAdapter holder, int i) {
        this.holder = holder;
        this.optionIndex = i;
    }

    @Override
    public void onClick(View v) {
        switch(optionIndex){
            case 1:
                ((SharingOptionsContext) holder.listener).options.userSession.shareBySms(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text), null);
                break;
            case 7:
                ((SharingOptionsContext) holder.listener).options.userSession.shareWhatsapp(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text));
                break;
            case 4:
                ((SharingOptionsContext) holder.listener).options.userSession.shareToTelegram(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text));
                break;
            // Options 0 and 8 use the generic shareToApp call, passing a package identifier and a
            // display label, unlike the dedicated methods of the other cases.
            case 0:
                ((SharingOptionsContext) holder.listener).options.userSession.shareToApp(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text), "com.facebook.katana", "Facebook");
                break;
            // Email is the only option with its own subject and body strings instead of the
            // generic share text; the recipient is passed as an empty string.
            case 5:
                ((SharingOptionsContext) holder.listener).options.userSession.sendEmail("",
                        ((SharingOptionsContext) holder.listener).context.getString(R.string.share_email_subject),
                        ((SharingOptionsContext) holder.listener).context.getString(R.string.share_email_content));
                break;
            case 6:
                ((SharingOptionsContext) holder.listener).options.userSession.shareToMessenger(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text));
                break;
            case 8:
                ((SharingOptionsContext) holder.listener).options.userSession.shareToApp(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text), "com.viber.voip", "Viber");
                break;
            case 3:
                ((SharingOptionsContext) holder.listener).options.userSession.shareInstagram(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text));
                break;
            case 2:
                ((SharingOptionsContext) holder.listener).options.userSession.shareTwitter(((SharingOptionsContext) holder.listener).context.getString(R.string.share_generic_text));
                break;
            default:
                break;
        }
    }
}
