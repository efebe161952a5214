package app.core2;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obvovo.R;

import app.logging.Logger2;

/**
 * Sends texts and invitations through the apps on the phone: SMS, e-mail, WhatsApp, Messenger
 * and the other share targets, and copies links to the clipboard. The context is the
 * application's, so every intent starts in a new task.
 */
public class MessageSender {

    public final Context context;
    public final Logger2 logger;

    public MessageSender(Context context, Logger2 logger) {
        this.context = context;
        this.logger = logger;
    }

    public void sendEmail(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(intent, null);
    }

    public void sendSms(String message, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);
        start(intent, null);
    }

    public void sendSms(String message, String number) {
        sendSms(message, Uri.parse("smsto:" + (number == null ? "" : number)));
    }

    public void shareBySms(String message, String number) {
        sendSms(message, number);
    }

    public void sendWhatsapp(String message) {
        shareToApp(message, "com.whatsapp", "WhatsApp");
    }

    public void shareWhatsapp(String message) {
        shareToApp(message, "com.whatsapp", "WhatsApp");
    }

    public void shareByWhatsapp(String message) {
        shareToApp(message, "com.whatsapp", "WhatsApp");
    }

    public void shareToWhatsApp(String message) {
        shareToApp(message, "com.whatsapp", "WhatsApp");
    }

    public void shareByMessenger(String message) {
        shareToApp(message, "com.facebook.orca", "Messenger");
    }

    public void shareToMessenger(String message) {
        shareToApp(message, "com.facebook.orca", "Messenger");
    }

    public void shareToTelegram(String message) {
        shareToApp(message, "org.telegram.messenger", "Telegram");
    }

    public void shareTwitter(String message) {
        shareToApp(message, "com.twitter.android", "Twitter");
    }

    public void shareSnapchat(String message) {
        shareToApp(message, "com.snapchat.android", "Snapchat");
    }

    public void shareLinkedin(String message) {
        shareToApp(message, "com.linkedin.android", "LinkedIn");
    }

    public void shareInstagram(String message) {
        shareToApp(message, "com.instagram.android", "Instagram");
    }

    /**
     * Offers the text to every app that takes plain text.
     */
    public void shareLink(String message) {
        shareWithChooser(message);
    }

    public void shareWithChooser(String message) {
        Intent chooser = Intent.createChooser(textIntent(message), null);
        start(chooser, null);
    }

    /**
     * Runs the task that opens the named app; when the app is not installed, the error text is
     * shown instead.
     */
    public void shareWithApp(String appName, int errorRes, Runnable task) {
        try {
            task.run();
        } catch (ActivityNotFoundException e) {
            logger.warn("MessageSender", appName + " is not installed", e);
            Toast.makeText(context, errorRes, Toast.LENGTH_LONG).show();
        }
    }

    public void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", url));
    }

    public Intent textIntent(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        return intent;
    }

    public void shareToApp(String message, String packageName, String appName) {
        Intent intent = textIntent(message);
        intent.setPackage(packageName);
        start(intent, appName);
    }

    /**
     * Starts the intent in a new task. An intent no app takes is logged; for a named app the
     * user is told it is missing.
     */
    public void start(Intent intent, String appName) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.warn("MessageSender", "No app for " + intent, e);
            if (appName != null) {
                Toast.makeText(context, context.getString(R.string.share_app_missing, appName), Toast.LENGTH_LONG).show();
            }
        }
    }
}
