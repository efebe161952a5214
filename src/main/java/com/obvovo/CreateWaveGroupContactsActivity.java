/*
 * Serves as the first step of creating a group wave: a fragment lists contacts with check boxes
 * and limits how many can be selected, and the activity passes the selected ids to
 * CreateWaveGroupActivity. The fragment builds its adapter and starts loading contacts in
 * onAttach, before onCreateView puts that adapter on the list, and the loaded contacts go in
 * through a continuation. Selection changes arrive in onSelectionChanged, which updates a counter
 * used for the limit and refreshes the create button from the adapter's selected count.
 */
package com.obvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.adapter.ContactsAdapter;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.data.PersonInfo;
import com.obvovo.service.ContactsRepository;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateWaveGroupContactsActivity extends BaseActivity {
    private ContactSelectionFragment contactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wave_group_contacts);
        ActionBarHelper.setupWithTitle(this, R.string.create_group_wave);
        // On a recreation the fragment restored by the fragment manager is looked up again, so
        // getSelectedContacts keeps a valid reference.
        if (savedInstanceState == null) {
            contactFragment = new ContactSelectionFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, contactFragment).commit();
        } else {
            contactFragment = (ContactSelectionFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
        }
    }

    public void onClickCreate(View view) {
        List<PersonInfo> selectedContacts = getSelectedContacts();
        // With no contacts selected, a toast is shown and no screen is opened.
        if (selectedContacts.size() < 1) {
            ToastUtils.show(this, getString(R.string.you_must_select_at_least_one_contact));
        } else {
            // Only the ids are passed on, in the order returned by the adapter's getSelected.
            ArrayList<String> contactIds = new ArrayList<String>();
            for (PersonInfo contact : selectedContacts) {
                contactIds.add(contact.getId());
            }
            Intent intent = new Intent(this, CreateWaveGroupActivity.class);
            // CreateWaveGroupActivity reads the ids back under this same key.
            intent.putStringArrayListExtra("PARAM_CONTACTS_GROUP", contactIds);
            startActivity(intent);
        }
    }

    private List<PersonInfo> getSelectedContacts() {
        // Reads the fragment's adapter field directly, which the enclosing class can do because
        // the fragment is nested in it.
        return contactFragment.contactsAdapter.getSelected();
    }


    public static class ContactSelectionFragment extends Fragment
            implements ContactsAdapter.ContactsAdapterListener {

        private ContactsAdapter contactsAdapter;
        private ListView contactsList;
        /** Used to load the user's contact list. */
        ContactsRepository contactsRequests;
        /** Selection counter; starts at 1 and blocks further selections once it reaches 10. */
        private int selectedCount = 1;
        private Button createButton;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_create_wave_group_contacts, container, false);
            contactsList = (ListView) view.findViewById(R.id.list_contacts);
            createButton = (Button) view.findViewById(R.id.button_create);
            // onAttach has already created the adapter by this point, so the list gets an adapter
            // that is not null.
            contactsList.setAdapter(contactsAdapter);
            contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Selecting a row is refused only when the counter is 10 or more and the row's
                    // check box is unchecked, so unchecking always works. Example: if each of nine
                    // selections reaches onSelectionChanged, the counter goes from 1 to 10 and the
                    // next unchecked row shows the warning.
                    if (selectedCount >= 10 && !((CheckBox) view.findViewById(R.id.check_box_contact_selected)).isChecked()) {
                        AlertUtils.showWarning(container.getContext(), getString(R.string.only_10));
                    } else {
                        contactsAdapter.toggle(position);
                    }
                }
            });
            // The button starts disabled with the text for no selection.
            updateCreateButton(0);
            return view;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            contactsAdapter = new ContactsAdapter(activity);
            // Registering this fragment as the listener lets selection changes come back through
            // onSelectionChanged.
            contactsAdapter.listener = this;
            contactsRequests = ServiceLocator.getInstance().getContactsRepository();
            // Loading starts at attach time, so results can arrive before or after the view is
            // built; the continuation only touches the adapter.
            loadContacts();
        }

        private void loadContacts() {
            contactsRequests.loadContacts(loadContactsContinuation);
        }

        private Continuation<List<PersonInfo>, Void> loadContactsContinuation = new Continuation<List<PersonInfo>, Void>() {
            @Override
            public Void then(Task<List<PersonInfo>> task) throws Exception {
                if (task.isFaulted()) {
                    // The hosting activity is cast to BaseActivity so it can show the server-down
                    // dialog.
                    if (ObvoVo.serverDown) {
                        ((BaseActivity) getActivity()).showServerDownDialog(getActivity());
                    } else {
                        ErrorReporter.report("Failed in load task", "...", task.getError(),
                                "CreateWaveGroupContacts");
                    }
                } else {
                    List<PersonInfo> contacts = task.getResult();
                    Logger.debug("CreateWaveGroupContacts",
                            "Load users task completed successfully");
                    // The contacts are replaced in the adapter and the list is told to redraw.
                    contactsAdapter.setContacts(contacts);
                    contactsAdapter.notifyDataSetChanged();
                }
                return null;
            }
        };



        private void updateCreateButton(int value) {
            // Enabled only when at least one contact is selected.
            createButton.setEnabled(value > 0);
            setCreateButtonText(value);
        }

        private void refreshCreateButton() {
            // The button follows the adapter's actual selection size, not selectedCount.
            updateCreateButton(contactsAdapter.getSelected().size());
        }

        @Override
        public void onSelectionChanged(ContactsAdapter adapter, boolean selected) {
            // The counter only guards the limit in the click listener; the button text does not
            // use it.
            if (selected) {
                selectedCount = selectedCount + 1;
            } else {
                selectedCount = selectedCount - 1;
            }
            refreshCreateButton();
        }

        public void setCreateButtonText(int value) {

            if (value == 0) {
                // no contacts selected
                createButton.setText(R.string.create_group_wave_no_users);

            } else if (value == 1) {
                // exactly one contact selected
                createButton.setText(getString(R.string.create_group_wave_one_user, "" + value));

            } else {
                // several contacts selected
                createButton.setText(getString(R.string.create_group_wave_users, "" + value));
            }
        }



    }
}
