/*
 * Handles an invite button tap by passing the button's parent, cast to LinearLayout, to the
 * adapter's clickListener. The handler therefore receives the row layout, not the button, and the
 * layout must place the button directly inside a LinearLayout.
 */
package app.contacts;

import android.view.View;
import android.widget.LinearLayout;

public class InviteClickListener implements View.OnClickListener {

    public final NonWaveContactsAdapter adapter;

    public InviteClickListener(NonWaveContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        LinearLayout parent = (LinearLayout) v.getParent();

        adapter.clickListener.onClick(parent);
    }
}
