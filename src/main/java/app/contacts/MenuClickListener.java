/*
 * Handles three contact menu actions with one listener type, chosen by the action code given at
 * construction. Code 0 opens the contact update screen for the contact chat, code 1 shows the
 * profile of the non-Wave user, and any other code opens the contact's wave. Each branch looks up
 * the contact for the holder at click time and does nothing if there is none.
 */
package app.contacts;

import android.view.View;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import app.presenter.ContactsPresenterListener;

public final class MenuClickListener implements View.OnClickListener {

    /**
     * 0 and 1 have their own branches; every other value opens the wave.
     */
    public final int action;
    public final ContactAdapter owner;
    public final ContactAdapter.ContactViewHolder viewHolder;

    @Override
    public final void onClick(View v) {
        int action = this.action;

        switch (action){
            case 0:
            {
                ContactAdapter adapter = this.owner;
                ContactAdapter.ContactViewHolder viewHolder = this.viewHolder;

                // Looked up at click time, so a recycled holder gives the contact it currently
                // shows.
                MainContact contact = adapter.getContactForHolder(viewHolder);

                if (contact != null) {
                    ContactsPresenterListener callbacks = adapter.callbacks;
                    ContactChat contactChat = contact.getContactChat();
                    // Read at click time; RecyclerView returns NO_POSITION, -1, while the holder
                    // is being removed.
                    int adapterPosition = viewHolder.getAdapterPosition();

                    callbacks.presenter.model.showContactUpdate(
                            contactChat,
                            adapterPosition);
                }
            }
            break;
            case 1:
            {
                ContactAdapter adapter = this.owner;

                // A null contact leaves the tap without effect, as in the other branches.
                MainContact contact = adapter.getContactForHolder(this.viewHolder);

                if (contact != null) {
                    ContactsPresenterListener callbacks = adapter.callbacks;
                    User notWaveUser = contact.getNotWaveUser();

                    callbacks.presenter.model.showUserProfile(
                            notWaveUser);
                }
            }
            break;
            // Any code other than 0 or 1 lands here, so a mistyped code opens the wave instead of
            // failing.
            default: {
                ContactAdapter adapter = this.owner;
                ContactAdapter.ContactViewHolder viewHolder = this.viewHolder;
                MainContact contact = adapter.getContactForHolder(viewHolder);

                if (contact != null) {
                    ContactsPresenterListener callbacks = adapter.callbacks;
                    Wave wave = contact.getWave();
                    int adapterPosition = viewHolder.getAdapterPosition();

                    callbacks.presenter.openWave(
                            wave,
                            adapterPosition,
                            true);
                }
            }
            break;
        }

    }

    public MenuClickListener(
            ContactAdapter owner,
            ContactAdapter.ContactViewHolder viewHolder,
            int action) {
        this.action = action;
        this.owner = owner;
        this.viewHolder = viewHolder;
    }
}
