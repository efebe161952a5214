/*
 * Shows contact sync progress and listens to the sync manager; on success it finishes the sync and
 * opens the contacts screen. onResume attaches the listener and onDestroy detaches it. Errors and
 * a missing connection show a message with a retry button that restarts the sync.
 */
package com.obvovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovo.locator.ServiceLocator;
import com.obvovo.service.ContactSyncManager;
import com.obvovo.service.listener.SyncListener;
import com.obvovo.utils.ActionBarHelper;

/**
 * Show the Sync view
 */
public class SyncContactActivity extends BaseActivity {

    private TextView statusText;

    private Button retryButton;

    /**
     * Obtained in onResume, so it is null until the first resume.
     */
    ContactSyncManager syncManager;

    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Resets the status text and hides the button, so no second retry can be pressed while
            // this sync runs.
            statusText.setText(R.string.sync_is_on_way);
            retryButton.setVisibility(View.GONE);
            syncManager.startSync();
        }
    };


    SyncListener syncListener = new SyncListener() {

        @Override
        public void onSyncSuccess() {
            // Each callback posts its work with runOnUiThread, so the view changes happen on the
            // main thread whichever thread calls it.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // finishSync runs before the contacts screen starts; this activity is not
                    // finished and stays on the back stack.
                    syncManager.finishSync();
                    Intent intent = new Intent(SyncContactActivity.this, ContactsActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onSyncError() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    statusText.setText(R.string.error_sync);
                    retryButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onNoInternet() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    statusText.setText(R.string.error_sync_no_internet);
                    retryButton.setVisibility(View.VISIBLE);
                }
            });
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        statusText = (TextView) findViewById(R.id.tv_sync_label);

        retryButton = (Button) findViewById(R.id.button_sync_retry);
        retryButton.setOnClickListener(retryClickListener);

        ActionBarHelper.setup(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        syncManager = ServiceLocator.getInstance().getContactSyncManager();

        syncManager.setListener(syncListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Guards the case where the activity is destroyed before onResume ever ran. Clearing the
        // listener stops callbacks into a destroyed screen.
        if (syncManager != null) {
            syncManager.setListener(null);
        }
        super.onDestroy();
    }

}
