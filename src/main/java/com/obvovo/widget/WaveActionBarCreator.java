/*
 * Wires click handlers onto views inside an action bar's custom view and routes them to inviting,
 * opening lists and contacts, creating a new item, going back and toggling a settings panel, all
 * on the stored context. setupActionBar must run first because it is the only place that looks up
 * settingsFragment, which onActionBarSettingsClick then toggles. Setup casts the context to
 * ActionBarActivity, so it has to be one. Any view id missing from the custom view is skipped, so
 * the same code serves differing bar layouts.
 */
package com.obvovo.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.obvovo.BaseWaveActivity;
import com.obvovo.ContactsActivity;
import com.obvovo.NewWaveActivity;
import com.obvovo.R;
import com.obvovo.SettingsFragment;
import com.obvovo.WavesActivity;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.NetworkUtils;

public class WaveActionBarCreator extends Application {
    /**
     * The context every action works on; the handlers cast it to Activity or BaseWaveActivity only
     * after an instanceof check.
     */
    private final Context context;
    /**
     * Stays null until setupActionBar finds a fragment with the settings id, and stays null if
     * there is none.
     */
    SettingsFragment settingsFragment;

    public WaveActionBarCreator(Context context) {
        this.context = context;
    }

    public void inviteFriends() {
        AppUtils.shareInvite(context);
    }

    public void openWaves() {
        // Does nothing when the context already is a WavesActivity, so that screen is not started
        // again from itself.
        if (!(context instanceof WavesActivity)) WavesActivity.start3(context);
    }

    public void onActionBarNewClick(View v) {
        // Nothing is launched when the connection check fails.
        if (NetworkUtils.checkConnection(context)) {
            NewWaveActivity.launch(context);
        }
    }

    /**
     * getCustomView must return a view; each lookup below is null-checked, so a missing id only
     * leaves that button unwired.
     */
    public void setupActionBar(ActionBar actionBar) {
        View viewAdd = actionBar.getCustomView().findViewById(R.id.menu_invite);
        if (viewAdd != null) {
            viewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteFriends();
                }
            });
        }
        View viewRefresh = actionBar.getCustomView().findViewById(R.id.top_info_refresh);
        if (viewRefresh != null) {
            viewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refresh calls onSettingsDismissed, and only when the context is a
                    // BaseWaveActivity; otherwise the tap does nothing.
                    if (context instanceof BaseWaveActivity) {
                        ((BaseWaveActivity) context).onSettingsDismissed();
                    }
                }
            });
        }
        View viewWaves = actionBar.getCustomView().findViewById(R.id.menu_waves);
        if (viewWaves != null) {
            viewWaves.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWaves();
                }
            });
        }
        View viewNew = actionBar.getCustomView().findViewById(R.id.menu_new);
        if (viewNew != null) {
            viewNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionBarNewClick(v);
                }
            });
        }
        View viewContacts = actionBar.getCustomView().findViewById(R.id.menu_contacts);
        if (viewContacts != null) {
            viewContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContacts(v);
                }
            });
        }
        // Throws ClassCastException if the context is not an ActionBarActivity; the fragment found
        // here is the one onActionBarSettingsClick toggles later.
        settingsFragment = (SettingsFragment) ((ActionBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.settings);
        // The panel starts hidden on each setup, passing true as the second flag, which the click
        // toggle does not.
        if(settingsFragment!=null)settingsFragment.animatePanel(false,true);

        View viewSettings = actionBar.getCustomView().findViewById(R.id.menu_settings);
        if (viewSettings != null) {
            viewSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked before the panel is toggled.
                    ErrorReporter.track("Click on Settings").send();
                    onActionBarSettingsClick(v);
                }
            });
        }

        View viewLogo = actionBar.getCustomView().findViewById(R.id.iv_logo_wave);
        if (viewLogo != null) {
            viewLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logo finishes the activity, the same way goBack does.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }

        View viewBack = actionBar.getCustomView().findViewById(R.id.menu_back);
        if (viewBack != null) {
            viewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack(v);
                }
            });
        }

    }

    /**
     * Protected, so a subclass can replace what the back button does; a context that is not an
     * Activity makes it a no-op.
     */
    protected void goBack(View v) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private void openContacts(View v) {
        Intent intent = new Intent(context, ContactsActivity.class);
        context.startActivity(intent);
    }

    public void onActionBarSettingsClick(View v) {
        // Flips the panel: shown becomes hidden and hidden becomes shown; nothing happens if setup
        // found no fragment.
        if(settingsFragment!=null) {
            if (settingsFragment.isPanelShown())
                settingsFragment.animatePanel(false, false);
            else
                settingsFragment.animatePanel(true, false);
        }
    }
}
