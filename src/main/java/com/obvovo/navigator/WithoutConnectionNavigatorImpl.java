/*
 * Shows the no-connection layout and, each time the screen resumes, an alert dialog whose title,
 * body and positive button text come from string resources. The negative action closes the
 * activity, and the positive action runs no code here.
 */
package com.obvovo.navigator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvovo.R;

import app.dialog.WaveAlertDialog;

/**
 * Screen shown when no connection is available
 */
public class WithoutConnectionNavigatorImpl extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_without_connection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is built on each resume, so coming back to this screen shows it again.
        WaveAlertDialog dialog = new WaveAlertDialog(this, null);
        dialog.title = getString(R.string.without_connection_dialog_title);
        dialog.body = getString(R.string.without_connection_dialog_body);
        dialog.positiveText = getString(R.string.without_connection_dialog_button);
        dialog.listener = new WaveAlertDialog.ButtonListener() {
            @Override
            public void onNegative() {
                // The qualified this refers to the activity, not the anonymous listener, so the
                // screen itself is finished.
                WithoutConnectionNavigatorImpl.this.finish();
            }

            @Override
            public void onPositive() {

            }
        };
        dialog.show();
    }
}
