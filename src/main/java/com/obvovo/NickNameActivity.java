/*
 * Collects a nickname, sends it through NickUpdater and, once saved, records the event and moves
 * on to ProfileActivity with the nickname. The confirm button is enabled by the text watcher, the
 * trimmed text is checked on confirm, and a loading dialog covers the request until
 * nickNameCallback dismisses it. A global layout listener estimates whether the soft keyboard is
 * open and hides the logo and explanation header while it is.
 */
package com.obvovo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;
import com.obvovo.locator.ServiceLocator;
import com.obvovo.service.NickUpdater;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.InputUtils;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.widget.LoadingDialog;
import com.obvovo.widget.TextViewFont;

public class NickNameActivity extends BaseActivity {
    private static final String logTag = NickNameActivity.class.getSimpleName();

    // View elements
    private TextViewFont explanationText;
    private ImageView logoImage;
    private EditText nickNameEditText;
    private Button confirmButton;

    // keyboard activation flag
    private boolean isKeyboardVisible = false;

    private NickUpdater nickNameService;

    // Events
    private TextWatcher nickNameWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Enables on any character, spaces included; onClickConfirm trims and rejects a blank
            // name, so "  " enables the button but still gets an error.
            confirmButton.setEnabled(charSequence.length() > 0);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * The dialog is dismissed first so it closes on both success and failure.
     */
    private Continuation<Void, Void> nickNameCallback = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            LoadingDialog.dismiss();
            ErrorReporter.init(NickNameActivity.this);

            if (task.isFaulted()) {
                if (ObvoVo.sessionExpired) {
                    launch(NickNameActivity.this);
                } else {
                    ErrorReporter.report("Failed to change nick", "User is" + nickNameEditText.getText().toString(), task.getError(), logTag);
                }
            } else {
                AnalyticsProvider.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("kApplicationTrackingCategory")
                        .setAction("kApplicationTrackingInviteAction")
                        .setLabel("Added Nickname on install")
                        .build());

                NickNameActivity.this.getBaseContext();
                SharedPreferences pref = NickNameActivity.this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // Counts successful saves in MyPrefs: a stored 0 becomes 1, is written with
                // commit, and the same count is sent to OneSignal as the tag string "1".
                Integer count = pref.getInt("NickName Added on Install", 0);
                count = count +1;
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("NickName Added on Install", count);
                // commit writes synchronously, so the new count is stored before the tag is sent.
                editor.commit();
                OneSignal.sendTag("NickName Added on Install", count.toString());
                Intent intent = new Intent(NickNameActivity.this, ProfileActivity.class);
                // The profile screen shows this as the name; it is the field's current text, not
                // the trimmed value sent to the service.
                intent.putExtra("com.obvovo.extra.NICKNAME", nickNameEditText.getText().toString());
                startActivity(intent);
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        ActionBarHelper.setup(this);

        nickNameService = ServiceLocator.getInstance().getNickUpdater();

        // Get layout references

        explanationText = (TextViewFont) findViewById(R.id.nickname_explanation);
        // The header views must be assigned before the layout listener is installed below, since
        // setHeaderVisible uses them on the first layout pass.
        logoImage = (ImageView) findViewById(R.id.wave_logo);

        // Show/hide header when keyboard is visible
        logout();

        // Set nickname control
        nickNameEditText = (EditText) findViewById(R.id.edit_text_nick_name);
        // The button starts disabled and only the watcher enables it.
        nickNameEditText.addTextChangedListener(nickNameWatcher);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        confirmButton.setEnabled(false);
    }

    public void onClickConfirm(View view) {
        InputUtils.hideKeyboard(nickNameEditText, this);

        // Offline, the tap only hides the keyboard.
        if (NetworkUtils.isConnected(this)) {
            String nickname = this.nickNameEditText.getText().toString();
            nickname = nickname.trim();
            if (nickname.length() == 0) {
                this.nickNameEditText.setError(getResources().getString(R.string.error_nickname_empty));
            } else {
                LoadingDialog.show(getSupportFragmentManager());
                nickNameService.update(nickname, nickNameCallback);
            }
        }
    }

    private void setHeaderVisible(boolean visible) {
        if (visible) {
            logoImage.setVisibility(View.VISIBLE);
            explanationText.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.GONE);
            explanationText.setVisibility(View.GONE);
        }
    }

    /**
     * Installs a listener that runs on every layout pass of the content view and toggles the
     * header as the keyboard appears or disappears.
     */
    public void logout() {
        // First, get a reference to the content view sans status bar / title bar.
        final View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);

        // ContentView is the root view of the layout of this activity/fragment
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Convert the dp to pixels.
                        int ACTION_BAR_HEIGHT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0;
                        int heightDiff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                100 + ACTION_BAR_HEIGHT, contentView.getResources().getDisplayMetrics());

                        // Check the difference between the height of the root view and the height of the content view.
                        if (contentView.getRootView().getHeight() - contentView.getHeight() > heightDiff) {
                            // isKeyboardVisible keeps the header from being toggled again on every
                            // layout pass while the state stays the same.
                            if (!isKeyboardVisible) {
                                setHeaderVisible(false);
                            }
                            isKeyboardVisible = true;
                        } else if (isKeyboardVisible) {
                            setHeaderVisible(true);
                            isKeyboardVisible = false;
                        }
                    }
                });
    }
}
