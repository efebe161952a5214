/*
 * One click handler serving two buttons of a RateAppDialog, chosen by kind: kind 0 may send the
 * rating, and any other kind only dismisses.
 */
package app.dialog;

import android.view.View;
import android.widget.RatingBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RatingOrDismissClickListener implements View.OnClickListener {

    public final int kind;
    public final RateAppDialog owner;

    @Override
    public final void onClick(final View view) {
        // Kind 0 calls onSendListener only for ratings of four or more, so 4.0 invokes it and 3.5
        // does not. The dialog is dismissed either way.
        switch (kind) {
            case 0: {
                final RateAppDialog owner = this.owner;
                if (owner.onSendListener != null) {
                    final RatingBar ratingBar = owner.ratingBar;
                    if (ratingBar.getRating() >= 4.0f) {
                        final Function0<Unit> onSendListener = owner.onSendListener;
                        onSendListener.invoke();
                    }
                }
                owner.dismiss();
                return;
            }
            default: {
                final RateAppDialog owner2 = this.owner;
                owner2.dismiss();
            }
        }
    }

    public RatingOrDismissClickListener(RateAppDialog rateAppDialog, int n) {
        this.kind = n;
        this.owner =  rateAppDialog;
    }
}
