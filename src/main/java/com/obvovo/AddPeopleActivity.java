/*
 * Lets the user pick contacts to add to an existing wave. A wave id in the launch extras starts a
 * chained load: contacts are fetched first, and their callback starts the wave load, whose
 * callback rebuilds the adapter and marks inactive members. Taps toggle selection within a limit
 * of 10 that also counts the wave's current members. The add button sends the selected member ids
 * and closes the screen on success. setRefreshing switches a ViewSwitcher between the progress
 * view and the list while requests run.
 */
package com.obvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.adapter.ContactsAdapter2;
import com.obvovo.model.Contact;
import com.obvovo.model.Invitee;
import com.obvovo.model.PersonInfo;
import com.obvovo.model.Wave;
import com.obvovo.repository.ContactsRepository;
import com.obvovo.repository.MemberService;
import com.obvovo.repository.WaveService;
import com.obvovo.di.ServiceLocator;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPeopleActivity extends BaseActivity {

    private static final String TAG = AddPeopleActivity.class.getSimpleName();

    /**
     * The three service fields are filled from ServiceLocator in onCreate and must be set before
     * loadWave or inviteSelected run.
     */
    WaveService waveRepository;
    ContactsRepository contactsRepository;
    MemberService inviteService;

    /**
     * Set by loadWave and read by the wave load, the invite call and the error report, so it must
     * be set before either request is made.
     */
    private String waveId;
    private ListView contactList;
    private ViewSwitcher viewSwitcher;
    private View progressView;
    private ContactsAdapter2 adapter;
    private TextView addText;
    private View addButton;
    /**
     * Filled by contactsCallback before the wave load starts, so waveCallback can iterate it.
     */
    private List<PersonInfo> contacts;
    /**
     * Starts at the wave's member count, not at zero, so existing members count toward the limit
     * of 10.
     */
    private int selectedCount;

    /**
     * Receives the result of loading our contacts, and can load a wave with that info
     */
    private Continuation<List<PersonInfo>, Void> contactsCallback = new Continuation<List<PersonInfo>, Void>() {

        @Override
        public Void then(Task<List<PersonInfo>> task) throws Exception {
            // On failure the wave is never requested, and the progress view is hidden here because
            // waveCallback will not run.
            if (task.isFaulted()) {
                setRefreshing(false);
                if (ObvoVo.serverDown) {
                    showServerDownDialog(AddPeopleActivity.this);
                } else {
                    ToastUtils.show(AddPeopleActivity.this, getString(R.string.error_try_again));
                }
            } else {
                contacts = task.getResult();
                // The wave load is started only after contacts are stored, which orders the two
                // requests.
                waveRepository.loadWave(waveId, waveCallback);
            }
            return null;
        }
    };

    /**
     * Wave loaded, lets put it to the adapter to show relevant infos
     */
    private Continuation<Wave, Task<Void>> waveCallback = new Continuation<Wave, Task<Void>>() {

        @Override
        public Task<Void> then(Task<Wave> task) throws Exception {
            // Refreshing is turned off for both outcomes of the wave load.
            setRefreshing(false);
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(AddPeopleActivity.this);
                } else {
                    ToastUtils.show(AddPeopleActivity.this, getString(R.string.error_try_again));
                }
            } else {
                Wave wave = task.getResult();
                // A wave with 7 members leaves room to select 3 more contacts.
                selectedCount = wave.getMemberCount();
                // The items are cleared before refilling, so a reload replaces the list instead of
                // appending to it.
                adapter.getItems().clear();
                for (PersonInfo person : contacts) {
                    Contact contact = wave.findMember(person.getId());
                    Invitee invitee = new Invitee(person.getId(), person.getName(), person.getPhoneNumber(),
                            person.getPhotoUrl());
                    // Contacts not in the wave, and active members, are added plainly; members
                    // found but inactive are added with Inactive status.
                    if (contact == null || contact.isActive()) {
                        adapter.add(invitee);
                    } else {
                        adapter.addWithStatus(invitee, ContactsAdapter2.ContactStatus.Inactive);
                    }
                }
                adapter.sortItems();
                adapter.notifyDataSetChanged();
            }
            return null;
        }
    };
    /**
     * Passed to collectSelected each time invites are sent, and then turned into the id list.
     */
    private List<Invitee> selectedContacts = new ArrayList<>();
    private Continuation<Void, Void> inviteCallback = new Continuation<Void, Void>() {

        @Override
        public Void then(Task<Void> task) throws Exception {
            if (task.isFaulted()) {
                // Only failure turns refreshing off; success finishes the activity while the
                // progress view is still showing.
                setRefreshing(false);
                if (ObvoVo.serverDown) {
                    showServerDownDialog(AddPeopleActivity.this);
                } else {
                    ToastUtils.show(AddPeopleActivity.this, getString(R.string.error_try_again));
                    // The error is reported only when the server is not flagged as down.
                    ErrorReporter.report("Error adding people to group wave", "WaveId is " + waveId,
                            task.getError());
                }
            } else {
                finish();
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_people);

        ActionBarHelper.setup(this, R.string.title_activity_add_people);

        waveRepository = ServiceLocator.getInstance().getWaveService();
        contactsRepository = ServiceLocator.getInstance().getContactsRepository();
        inviteService = ServiceLocator.getInstance().getMemberService();

        bindViews();
        adapter = new ContactsAdapter2(this);
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on disabled rows neither change the selection nor touch the count.
                if (adapter.isDisabled(position)) {
                    // Disabled contact, ignore clicks
                    return;
                }
                // Deselecting always succeeds. Selecting needs selectedCount + 1 ≤ 10: at 9 the
                // tap selects and the count becomes 10; at 10 the alert is shown instead.
                if (adapter.isSelected(position)) {
                    selectedCount--;
                    adapter.toggleSelection(position);
                    updateAddButton();
                } else if (selectedCount + 1 <= 10) {
                    selectedCount++;
                    adapter.toggleSelection(position);
                    updateAddButton();
                } else {
                    AlertUtils.showAlert(AddPeopleActivity.this, getString(R.string.only_10));
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        // Without the extra nothing loads and the list stays empty.
        if (extras != null && extras.containsKey("com.obvovo.extra.WAVE_ID")) {
            // This local shadows the field; loadWave stores it into the field.
            String waveId = extras.getString("com.obvovo.extra.WAVE_ID");
            loadWave(waveId);
        }
    }

    private void bindViews() {
        contactList = (ListView)findViewById(R.id.list);
        viewSwitcher = (ViewSwitcher)findViewById(R.id.view_switcher);
        addText = (TextView)findViewById(R.id.text_add);
        progressView = findViewById(R.id.progress);
        addButton = findViewById(R.id.addUsers);
        // The add button starts disabled and is enabled by updateAddButton once something is
        // selected.
        addButton.setEnabled(false);
    }

    /**
     * Loads the contacts first and then the wave with the given id.
     * 
     * @param waveId
     *            The wave id.
     */
    private void loadWave(String waveId) {
        this.waveId = waveId;
        setRefreshing(true);

        // Grabbing contacts first
        contactsRepository.loadContacts(contactsCallback);
    }

    /**
     * Sets the UI in refreshing state or not
     * 
     * @param refreshing
     *            The state of loading for the wave.
     */
    private void setRefreshing(boolean refreshing) {
        // Checking the current child keeps repeated calls with the same value from flipping the
        // switcher twice.
        if (viewSwitcher.getCurrentView().getId() == progressView.getId()) {
            if (!refreshing) {
                Logger.debug(TAG, "Refreshing set to false");
                viewSwitcher.showNext();
            }
        } else {
            if (refreshing) {
                Logger.debug(TAG, "Refreshing set to true");
                viewSwitcher.showPrevious();
            }
        }
    }

    public void onClickAdd(View v) {
        // Invites are sent only if the connection check passes.
        if (NetworkUtils.checkConnection(this)) {
            inviteSelected();
        }
    }

    private void inviteSelected() {
        adapter.collectSelected(selectedContacts);
        // With nothing collected no request is made and the screen stays as is.
        if (selectedContacts.size() != 0) {
            setRefreshing(true);
            List<String> memberIds = new ArrayList<>();
            for (Invitee invite : selectedContacts) {
                memberIds.add(invite.getMemberId());
            }
            inviteService.addMembers(waveId, memberIds, inviteCallback);
        }
    }

    private void updateAddButton() {
        // The adapter's count covers only new selections, unlike selectedCount, which includes
        // existing members.
        int count = adapter.getSelectedCount();
        if (count > 0) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
        if (count == 1) {
            addText.setText(getString(R.string.invite_user));
        } else if (count == 0) {
            addText.setText(getString(R.string.invite_users_empty));
        } else {
            addText.setText(getString(R.string.invite_users, count));
        }
    }
}
