// Stand-in for the Facebook share SDK's ShareDialog (com.facebook.android:facebook-share is not
// served by the registry). Facebook's servers are not rebuilt, so it does what the SDK does when
// the Facebook app is missing: it opens the web share page for the link in the browser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String WEB_SHARE_URL = "https://www.facebook.com/sharer/sharer.php";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        Uri.Builder url = Uri.parse(WEB_SHARE_URL).buildUpon();
        if (content.getContentUrl() != null) {
            url.appendQueryParameter("u", content.getContentUrl().toString());
        }
        if (content.getQuote() != null) {
            url.appendQueryParameter("quote", content.getQuote());
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, url.build()));
    }
}
