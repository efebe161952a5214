/*
 * Lists the members of one wave, other than its owner and the current user, lets the user pick
 * some and removes them through the member service after a confirmation dialog. onCreate wires the
 * list and reads the wave id from the intent, loadWave fetches the wave while the progress view is
 * shown, and loadCallback fills the adapter through showMembers. onClickRemove collects the picked
 * members into selectedMembers. The dialog's positive button sends their user ids with the stored
 * waveId, and removeCallback then either closes the screen or restores the list and reports the
 * error.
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

import com.obvovo.adapters.ContactsAdapter2;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.model.Contact;
import com.obvovo.model.Invitee;
import com.obvovo.model.Wave;
import com.obvovo.service.MemberService;
import com.obvovo.service.WaveService;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.AppDialog;
import com.obvovo.utils.DialogBuilder;
import com.obvovo.utils.Logger;
import com.obvovo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Allow to remove members from the wave
 *
 */
public class RemoveMembersActivity extends BaseActivity {

    private static final String TAG = RemoveMembersActivity.class.getSimpleName();

    /**
     * Wave service from the service locator, used only by loadWave to fetch the wave.
     */
    WaveService s;

    MemberService memberService;

    /**
     * Set by loadWave and later passed to removeMembers; it stays null when the intent carries no
     * wave id.
     */
    private String waveId;

    private ListView membersList;

    private ViewSwitcher viewSwitcher;

    private View progressView;

    private ContactsAdapter2 membersAdapter;

    private TextView removeText;

    private View removeButton;

    /**
     * Kept as a field so the positive button's listener can dismiss the dialog it belongs to.
     */
    private AppDialog dialog3;

    /**
     * Callback to load the wave to show the participants
     */
    private Continuation<Wave, bolts.Task<Void>> loadCallback = new Continuation<Wave, bolts.Task<Void>>() {

        // Hides the progress view first on every outcome. A fault shows the server-down dialog
        // when the app-wide flag is set, and otherwise logs and shows a toast. A result is handed
        // to showMembers. Returns null since nothing is chained after it.
        @Override
        public Task<Void> then(Task<Wave> task)
                throws Exception {
            showProgress(false);
            if (task.isFaulted()) {
                if (ObvoVo.isServerDown) {
                    showServerDownDialog(RemoveMembersActivity.this);
                } else {
                    Logger.exception(TAG, "Load waves task failed", task.getError());
                    ToastUtils.show(RemoveMembersActivity.this, getString(R.string.error_try_again));
                }
            } else {
                Wave w = task.getResult();
                showMembers(w);
            }
            return null;
        }

    };

    /**
     * Filled by collectSelected in onClickRemove and read later by the dialog's positive button,
     * so it must keep its contents until that click.
     */
    private List<Invitee> selectedMembers = new ArrayList<Invitee>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_members);

        ActionBarHelper.setupWithTitle(
                this,
                R.string.title_activity_remove_members);

        s = ServiceLocator.getInstance().getWaveService();
        memberService = ServiceLocator.getInstance().getMemberService();

        initViews();

        membersAdapter = new ContactsAdapter2(this);
        membersList.setAdapter(membersAdapter);

        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // A click only adds a row to the selection; nothing here deselects one.
                if (!membersAdapter.isSelected(position)) {
                    // If the contact is not selected, select it:
                    membersAdapter.select(position);
                }

                // The remove button is enabled while at least one member is selected.
                int count = membersAdapter.getSelectedCount();
                if (count > 0) {
                    removeButton.setEnabled(true);
                } else {
                    removeButton.setEnabled(false);
                }

                // Update button text:
                if (count == 1) {
                    // The label is picked by count: 1 gives the singular string, 0 the
                    // empty-selection string, and any other count, such as 3, is formatted into
                    // the plural string.
                    removeText.setText(getString(R.string.remove_member));
                } else if (count == 0) {
                    removeText.setText(getString(R.string.remove_members_empty));
                } else {
                    removeText.setText(getString(R.string.remove_members, count));
                }
            }
        });

        // Read data from intent:
        Bundle bundle = getIntent().getExtras();
        // Without extras or the wave id key nothing loads, and the list stays empty.
        if (bundle != null) {
            if (bundle.containsKey("com.obvovo.extra.WAVE_ID")) {
                loadWave(bundle.getString("com.obvovo.extra.WAVE_ID"));
            }
        }

    }

    private void initViews() {
        membersList = (ListView) findViewById(R.id.list);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        removeText = (TextView) findViewById(R.id.text_remove);
        progressView = findViewById(R.id.progress);
        removeButton = (View) findViewById(R.id.removeUsers);
        // Stays disabled until onItemClick sees a selection.
        removeButton.setEnabled(false);
    }

    /**
     * Load the wave to show their current members
     *
     * @param waveId the wave to load
     */
    private void loadWave(String waveId) {
        // Stored before the request so the removal later targets the same wave.
        this.waveId = waveId;
        showProgress(true);
        s.getWave(waveId, loadCallback);
    }

    /**
     * Rebuilds the adapter from scratch. It clears the adapter, turns each member that is neither
     * the owner nor the current user into an Invitee with id, name, phone and picture, then sorts
     * and notifies once so the list redraws a single time. Excluding those two means they can
     * never be selected for removal.
     */
    protected void showMembers(Wave w) {

        membersAdapter.getItems().clear();
        // Generate contacts:
        for (Contact contact : w.getMembers()) {
            if (contact.isOwner() || contact.isMe()) {
                continue;
            }
            Invitee invitee = new Invitee(contact.getUserId(), contact.getName(),
                    contact.getPhone(), contact.getPicture());
            membersAdapter.add(invitee);
        }
        membersAdapter.sort();
        membersAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the switcher only when the requested state differs from the current one, judged by
     * comparing the current child's id with the progress view's id. showNext leaves the progress
     * view and showPrevious returns to it, so repeated calls with the same value do nothing.
     */
    private void showProgress(boolean show) {
        // If the progress is shown, and we want to show it, don't do nothing
        if (viewSwitcher.getCurrentView().getId() == progressView.getId()) {
            if (!show) {
                Logger.debug(TAG, "Refreshing set to false");
                viewSwitcher.showNext();
            }
            // If the list are shown, and we want to show it, don't do nothing
        } else {
            if (show) {
                Logger.debug(TAG, "Refreshing set to true");
                viewSwitcher.showPrevious();
            }
        }
    }

    /**
     * Remove the selected contacts:
     */
    public void onClickRemove(View view) {

        // First of all, check we have connection:
        if (com.obvovo.utils.NetworkUtils.isConnected(this)) {

            // Get selected members
            membersAdapter.collectSelected(selectedMembers);

            // Without a connection the method does nothing at all, and with no selection it
            // returns before any dialog is built.
            if (selectedMembers.size() == 0) {
                return;
            }

            // Show dialog:
            dialog3 = DialogBuilder.create(this, false, false)
                    .setTitle(R.string.remove_members_dialog_title)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.remove,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Switches to the progress view before the request; it is
                                    // switched back only if the removal fails.
                                    showProgress(true);
                                    dialog3.dismiss();

                                    // Only user ids are sent, in the order of selectedMembers.
                                    List<String> ids = new ArrayList<String>();
                                    for (Invitee selected : selectedMembers) {
                                        ids.add(selected.getUserId());
                                    }
                                    memberService.removeMembers(waveId, ids, removeCallback);
                                }
                            }).build();

            dialog3.show();
        }
    }

    /**
     * Callback called after remove the users:
     */
    private Continuation<Void, Void> removeCallback = new Continuation<Void, Void>() {

        // On failure the list comes back and the server-down dialog or a toast explains it. On
        // success the activity finishes straight away, leaving the progress view up until it
        // closes.
        @Override
        public Void then(Task<Void> task) throws Exception {

            if (task.isFaulted()) {
                showProgress(false);
                if (ObvoVo.isServerDown) {
                    showServerDownDialog(RemoveMembersActivity.this);
                } else {
                    ToastUtils.show(RemoveMembersActivity.this, getString(R.string.error_try_again));
                    Logger.warn(TAG, "Error removing members from group wave: " + task.getError());
                }
            } else {
                finish();
            }

            return null;
        }
    };
}
