/*
 * Fragment that shows a wave's current user and participants in a contacts panel and forwards
 * panel events to the hosting activity, which must implement ContactPanelListener and receives the
 * fragment on attach. Contact taps become onContactChecked, self taps become onContactUnchecked,
 * and expand or collapse changes go to an optional click listener.
 */
package com.obvovo.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovo.R;
import com.obvovo.model.Contact;
import com.obvovo.model.Wave;
import com.obvovo.utils.Logger;
import com.obvovo.widget.ContactsExpandablePanel;

import java.util.List;

public class MapContactPanelFragment extends Fragment implements ContactsExpandablePanel.ContactsPanelListener {

    private ContactsExpandablePanel contactsPanel;
    private ContactPanelListener listener;
    private View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is itself the panel; findViewById also matches the view it is called on,
        // so the lookup below returns the panel whether the id sits on the root or on a child.
        ViewGroup view = (ContactsExpandablePanel) inflater.inflate(
                R.layout.fragment_map_contacts, container, false);

        contactsPanel = (ContactsExpandablePanel) view.findViewById(R.id.expandable_panel_contacts);
        contactsPanel.setCallback(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ContactPanelListener) activity;
            listener.registerFragment(this);

        } catch (ClassCastException e) {
            Logger.e("MapContactPanelFragment", "Activity " + activity.getClass().getSimpleName() + " must implement "
                    + ContactsExpandablePanel.ContactsPanelListener.class.getSimpleName());
            throw new AssertionError(e);
        }
    }

    public void showWave(Wave wave) {
        refreshContacts(wave);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        contactsPanel.setOnButtonLongClick(longClickListener);
    }

    /**
     * Both this and updateContacts pass the wave's current user, its participants and the wave
     * itself to the panel, so the two behave the same.
     */
    public void refreshContacts(Wave wave) {
        List<Contact> participants = wave.getParticipants();
        Contact self = wave.getCurrentUser();
        contactsPanel.refreshWave( self, participants,wave);
    }

    public void updateContacts(Wave wave) {
        List<Contact> participants = wave.getParticipants();
        Contact self = wave.getCurrentUser();
        contactsPanel.refreshWave(self, participants, wave);
    }

    @Override
    public void onContactClicked(Contact contact, boolean isSelf) {
        listener.onContactChecked(contact, isSelf);
    }

    /**
     * A tap on the user's own entry is reported as unchecked, with isSelf passed as the listener's
     * isAddingMoreContacts argument.
     */
    @Override
    public void onSelfClicked(Contact contact, boolean isSelf) {
        listener.onContactUnchecked(contact, isSelf);
    }

    public void setLoading(boolean loading) {
        contactsPanel.collapseIfAllowed(loading);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onExpandModeChanged(boolean isExpanded) {
        // Null when setClickListener was never called; the expanded state is not passed on, and
        // the panel alone is given as the clicked view.
        if (clickListener != null) {
            clickListener.onClick(contactsPanel);
        }
    }

    @Override
    public void onCollapseRequested() {
    }


    public interface ContactPanelListener {
        public void onContactChecked(Contact contact, boolean isAddingMoreContacts);

        public void onContactUnchecked(Contact contact, boolean isAddingMoreContacts);

        public void registerFragment(MapContactPanelFragment fragment);
    }
}
