/*
 * Shows an invite screen for one contact whose nickname, phone, email and contacts lookup key
 * arrive as intent extras. onCreate fills the name and title and reveals the phone and email
 * sections with their buttons only for non-empty values. The phoneText and emailText fields are
 * assigned only in those cases, so the click handlers treat null as a channel that was never
 * offered and just report it. Picasso loads the avatar from the contact's lookup URI as a circle;
 * if that fails, a character drawn from the shown name is used instead.
 */
package com.obvovo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.b.a.a.b_2;
import com.b.a.a.c_2;
import com.d.a.a_2;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvovo.transformations.CircleTransform;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.widget.ButtonFont;
import com.obvovo.widget.TextViewFont;

public class InviteProfileActivity extends BaseWaveActivity {

    private static final String TAG = InviteProfileActivity.class.getSimpleName();

    private TextViewFont nameText;
    private TextViewFont emailText;
    private TextViewFont phoneText;
    private TextViewFont buttonsTitle;
    private View phoneLayout;
    private View emailLayout;
    private View noAvatarView;
    private ButtonFont smsButton;
    private ButtonFont emailButton;
    private ButtonFont whatsappButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_profile);

        getSupportActionBar().hide();

        // Views
        noAvatarView = findViewById(R.id.no_avatar);
        // Starts INVISIBLE so it keeps its layout space; only the avatar load's error callback
        // makes it visible, and the success callback sets it to GONE.
        noAvatarView.setVisibility(View.INVISIBLE);

        nameText = (TextViewFont) findViewById(R.id.invite_profile_name);
        buttonsTitle = (TextViewFont) findViewById(R.id.invite_profile_buttons_title);

        if (getIntent().getExtras() != null) {
            String nickname = getIntent().getExtras().getString("com.obvovo.extra.NICKNAME");
            if (nickname != null && !nickname.isEmpty()) {
                nameText.setText(nickname);
                // The title takes the nickname upper-cased, e.g. "ana" fills the format as "ANA";
                // without a nickname both views keep their layout text.
                buttonsTitle.setText(getString(R.string.invite_to_wave, nickname.toUpperCase()));
            }

            // Set Phone
            String phone = getIntent().getExtras().getString("com.obvovo.extra.PHONE");
            if (phone != null && !phone.isEmpty()) {
                // phoneText is assigned only inside this branch, so an absent or empty phone extra
                // leaves onClickInviteByWhatsapp and onClickInviteBySms seeing null.
                phoneText = (TextViewFont) findViewById(R.id.invite_profile_phone_text);
                phoneLayout = findViewById(R.id.invite_profile_layout_phone);
                phoneLayout.setVisibility(View.VISIBLE);
                whatsappButton = (ButtonFont) findViewById(R.id.invite_profile_buttons_whatsapp);
                whatsappButton.setVisibility(View.VISIBLE);
                smsButton = (ButtonFont) findViewById(R.id.invite_profile_buttons_sms);
                smsButton.setVisibility(View.VISIBLE);
                phoneText.setText(phone);
            }

            // Set Email
            String email = getIntent().getExtras().getString("com.obvovo.extra.EMAIL");
            if (email != null && !email.isEmpty()) {
                // The same rule holds for email: emailText stays null unless this branch runs, and
                // onClickInviteByEmail checks for that.
                emailText = (TextViewFont) findViewById(R.id.invite_profile_email_text);
                emailLayout = findViewById(R.id.invite_profile_layout_email);
                emailButton = (ButtonFont) findViewById(R.id.invite_profile_buttons_email);
                emailButton.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(email);

            }

            // Get avatar
            final String lookup = getIntent().getExtras().getString("com.obvovo.extra.LOOKUP");
            // Without a lookup key no load starts, so neither callback runs and noAvatarView stays
            // invisible.
            if (lookup != null)
                loadAvatar(lookup);
        }

    }

    /**
     * Checks that the com.whatsapp package is installed before building the intent. A missing
     * phone, a missing package and a failed launch each end in an error report, and all but the
     * missing-phone case also show a message.
     */
    public void onClickInviteByWhatsapp(View v) {
        if (phoneText != null) {
            
            if (isWhatsappInstalled()) {
                ErrorReporter.logInviteByWhatsapp();
                try {
                    // Phone number without spaces
                    String sendText = phoneText.getText().toString().replace(" ", "");
                    
                    // Build the WhatsApp intent for this number
                    Uri smsUri = Uri.parse("smsto:" + sendText);
                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsUri);
                    // With the package set, only an activity from that package can handle the
                    // smsto SENDTO intent; if none matches, startActivity throws the
                    // ActivityNotFoundException caught below.
                    whatsappIntent.setPackage("com.whatsapp");
                    
                    // Copy the invite text to the clipboard
                    AppUtils.copyToClipboard(getResources().getString(R.string.share_email_content), this);

                    // Also shows a Toast Explanation
                    AlertUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.clipboard_toast));

                    // Send the message
                    startActivity(whatsappIntent);

                } catch (ActivityNotFoundException e) {
                    AlertUtils.showMessage(this, getString(R.string.error_backend) + ". "
                            + getString(R.string.try_again_later));
                    ErrorReporter.reportError("OnClickInviteByWhatsapp", "whatsapp installed, but cannot send message", new Exception(),
                            TAG);
                }
            } else {
                AlertUtils.showMessage(this, getString(R.string.whatsapp_not_installed));
                ErrorReporter.reportError("OnClickInviteByWhatsapp", "whatsapp not installed", new Exception(), TAG);
            }

        } else {
            ErrorReporter.reportError("OnClickInviteByWhatsapp", "click without phone", new Exception(), TAG);
        }
    }
    public void onClickInviteBySms(View v) {
        if (phoneText != null) {
            ErrorReporter.logInviteBySms();
            // sendSms gets the generic share text and the number exactly as shown, spaces
            // included; a false return is treated as no SMS app being available.
            if (!AppUtils.sendSms(getString(R.string.share_generic), phoneText.getText().toString(), this)) {
                AlertUtils.showMessage(this, getString(R.string.no_sms_app));
                ErrorReporter.reportError("OnClickInviteBySms", "No SMS app available", new Exception(),
                        TAG);
            }
        } else {
            ErrorReporter.reportError("OnClickInviteBySms", "click without phone", new Exception(), TAG);
        }
    }

    public void onClickInviteByEmail(View v) {
        if (emailText != null) {
            ErrorReporter.logInviteByEmail();
            // A false return from sendEmail is likewise shown as no email app being available.
            if (!AppUtils.sendEmail(emailText.getText().toString(), getString(R.string.share_email_subject),
                    getString(R.string.share_generic), this)) {
                AlertUtils.showMessage(this, getString(R.string.no_email_app));
                ErrorReporter.reportError("OnClickInviteByEmail", "No email app available", new Exception(),
                        TAG);
            }
        } else {
            ErrorReporter.reportError("OnClickInviteByEmail", "click without email", new Exception(), TAG);
        }
    }

    public void onClickExit(View v) {
        finish();
    }

    /**
     * Builds the contact URI by appending the lookup key to CONTENT_LOOKUP_URI and loads it into
     * the image view with a circular transform, showing ic_set_name both while loading and on
     * failure. The outcome then decides which of the two avatar views is revealed.
     */
    private void loadAvatar(final String lookup) {

        Uri thumbyUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
        final ImageView imageView = (ImageView) findViewById(R.id.invite_profile_image);

        Picasso.with(InviteProfileActivity.this).load(thumbyUri).transform(new CircleTransform())
                .placeholder(R.drawable.ic_set_name).error(R.drawable.ic_set_name)
                .into(imageView, new Callback() {

                    @Override
                    public void onSuccess() {

                        noAvatarView.setVisibility(View.GONE);

                        // The image view is made visible inside the listener's a callback of this
                        // chain rather than here; b and c are left empty.
                        c_2.a(b_2.ZoomIn).a(800L).a(new a_2.a_3() {

                            @Override
                            public void a(a_2 animator) {
                                imageView.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void b(a_2 animator) {

                            }

                            @Override
                            public void c(a_2 animator) {

                            }

                        }).a(imageView);

                    }

                    @Override
                    public void onError() {
                        imageView.setVisibility(View.GONE);
                        // Uses the text currently in nameText, which is the nickname if one was
                        // given and otherwise the layout's own text, to pick the character shown
                        // at size 30.
                        String characterText = AppUtils.getAvatarCharacter(nameText.getText().toString());
                        TextViewFont myTextView = (TextViewFont) findViewById(R.id.character);
                        myTextView.setText(characterText);
                        myTextView.setTextSize(30);

                        c_2.a(b_2.ZoomIn).a(800L).a(new a_2.a_3() {

                            @Override
                            public void a(a_2 animator) {
                                // As in onSuccess, the fallback view only becomes visible from the
                                // listener's a callback.
                                noAvatarView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void b(a_2 animator) {

                            }

                            @Override
                            public void c(a_2 animator) {

                            }

                        }).a(noAvatarView);
                    }
                });

    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so true
     * means the lookup of com.whatsapp succeeded.
     */
    private boolean isWhatsappInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
