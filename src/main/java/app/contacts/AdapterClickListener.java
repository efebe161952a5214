/*
 * Forwards a row tap to the adapter's clickListener, which is read at click time; if that field is
 * null, the tap throws NullPointerException.
 */
package app.contacts;

import android.view.View;

public class AdapterClickListener implements View.OnClickListener {

    public final NonWaveContactsAdapter adapter;

    public AdapterClickListener(NonWaveContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.clickListener.onClick(v);
    }
}
