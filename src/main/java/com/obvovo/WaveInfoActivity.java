/*
 * Shows the participants of one wave, other than the current user, and lets the user call or
 * message a tapped participant. The wave id comes from the WAVE_ID intent extra, which onResume
 * reads before asking WaveService for the wave; the ViewSwitcher shows its loading side during the
 * request. waveCallback switches back to the list and then either reports the failure or fills the
 * adapter through showWave. Tapping a row stores that contact in selectedWave and reveals the
 * footer, whose call and message buttons act on it. Back hides an open footer before it finishes
 * the screen, and onResume clears both the footer and the selection.
 */
package com.obvovo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.adapter.WaveListAdapter;
import com.obvovo.di.ServiceLocator;
import com.obvovo.entity.Contact;
import com.obvovo.entity.Wave;
import com.obvovo.service.WaveService;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.Logger;
import com.obvovo.utils.PhoneUtils;

public class WaveInfoActivity extends BaseActivity {

    private final static String TAG = WaveInfoActivity.class.getSimpleName();
    /**
     * Read again from the intent on every resume; waveCallback also puts it in its error report.
     */
    private String waveId;

    private ViewSwitcher viewSwitcher;
    private ViewGroup footerContainer;
    private ListView listView;
    private WaveListAdapter adapter;
    WaveService waveService;
    private Button callButton;
    private Button messageButton;
    /**
     * Contact behind the footer buttons. It is null until a row is tapped and is reset on each
     * resume, which is why both footer handlers check it before dialing or messaging.
     */
    private Contact selectedWave = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_wave);
        ActionBarHelper.setTitle(this, R.string.title_activity_info_wave_group_wave);
        waveService = ServiceLocator.getInstance().getWaveService();
        footerContainer = (ViewGroup) findViewById(R.id.container_footer);
        listView = (ListView) findViewById(R.id.list_info_wave);
        adapter = new WaveListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter's contact list, which showWave filled.
                Contact contact = adapter.getContact(position);
                showFooter(contact);
            }
        });
        callButton = (Button) findViewById(R.id.button_call);
        messageButton = (Button) findViewById(R.id.button_message);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that an intent without the extra loads nothing instead of reusing the
        // previous id.
        waveId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("com.obvovo.extra.WAVE_ID")) {
                waveId = extras.getString("com.obvovo.extra.WAVE_ID");
            }
        }
        if (waveId != null) {
            loadWave(waveId);
        }
        footerContainer.setVisibility(View.GONE);
        selectedWave = null;
    }

    @Override
    public void onBackPressed() {
        if (footerContainer.getVisibility() == View.VISIBLE) {
            footerContainer.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void showWave(Wave wave) {
        Logger.debug(TAG, "Loading wave ");
        // The items are emptied before contacts are added so a reload does not duplicate rows. The
        // current user is skipped, so a wave of three participants that includes the user yields
        // two contacts.
        adapter.getItems().clear();
        adapter.setWave(wave);
        for(Contact contact : wave.getParticipants()) {
            if (!contact.isCurrentUser()) {
                adapter.addContact(contact);
            }
        }
        adapter.prepareItems();
        adapter.notifyDataSetChanged();
    }

    private void loadWave(String waveId) {
        Logger.debug(TAG, "Finding wave " + waveId);
        setLoading(true);
        waveService.getWave(waveId, waveCallback);

    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            // The child with id container is the list side of the switcher. Each branch checks the
            // current child first, so two calls with the same flag never flip it twice.
            if (viewSwitcher.getCurrentView().getId() == R.id.container) {
                viewSwitcher.showPrevious();
                Logger.debug(TAG, "Showing Loading");
            }
        } else {
            if (viewSwitcher.getCurrentView().getId() != R.id.container) {
                viewSwitcher.showNext();
                Logger.debug(TAG, "Showing List");
            }
        }
    }

    private Continuation<Wave, Task<Void>> waveCallback = new Continuation<Wave, Task<Void>>() {
        @Override
        public Task<Void> then(Task<Wave> task) throws Exception {
            // Loading is cleared before branching so the spinner goes away on both failure and
            // success.
            setLoading(false);
            if (task.isFaulted()) {
                if (ObvoVo.serverDown) {
                    showServerDownDialog(WaveInfoActivity.this);
                } else {
                    ErrorReporter.report("Error getting wave", "Wave is '" + waveId + "'", task.getError(), TAG);
                }
            } else {
                final Wave wave = task.getResult();
                showWave(wave);
            }
            return null;
        }
    };

    /**
     * Sets both button labels from the tapped contact's username and keeps the contact for the
     * click handlers.
     */
    protected void showFooter(Contact wave) {
        footerContainer.setVisibility(View.VISIBLE);
        selectedWave = wave;
        String username = selectedWave.getUsername();
        callButton.setText(getResources().getString(R.string.call, username));
        messageButton.setText(getResources().getString(R.string.message, username));
    }

    public void onClickFooterCall(View v) {
        if (selectedWave != null) {
            PhoneUtils.call(this, selectedWave.getPhoneNumber());
        }
    }

    public void onClickFooterMessage(View v) {
        if (selectedWave != null) {
            PhoneUtils.sendMessage(this, selectedWave.getPhoneNumber(), null);
        }
    }

    public void onClickFooterCancel(View v) {
        footerContainer.setVisibility(View.GONE);
    }
}
