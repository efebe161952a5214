package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.almeren.client.android.PlacedAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlacedSurveyActivity extends Activity {

    private static final String TAG = PlacedSurveyActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    /**
     * Only the first page start shows the progress dialog; later navigations inside the survey
     * load without it.
     */
    private boolean firstPageLoad = true;

    private String buildSurveyToken() {

        // The agent is obtained with the stored app key, and its user and device ids make up the
        // token.
        final PlacedAgent agent = PlacedAgent.getInstance(this, AppSettings.getAppKey(this));
        return SurveyUtils.buildToken(agent.getUserId(), agent.getDeviceId());
    }

    private String buildSurveyUrl(final String token) {

        String surveyUrl = null;
        // A null token leaves the URL null, which makes onCreate finish the activity.
        if (token != null) {
            try {
                // URLEncoder applies form encoding, so a space becomes '+' and reserved characters
                // become %XX escapes. If encoding fails the URL stays null.
                surveyUrl = "https://www.survey-site.example/survey?token=" + URLEncoder.encode(token, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.debug(TAG, "Unable to encode token", e);
            }
        }

        return surveyUrl;
    }

    private void configureWebView(final WebView webView) {

        // JavaScript must be enabled for the survey page to run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The dialog is dismissed at most once. Any exception from cancel is swallowed,
                // and the field is cleared either way.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    } catch (Exception ignore) {
                    }
                    progressDialog = null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Show in progress dialog for first page load
                if (firstPageLoad) {
                    // The dialog is indeterminate and cancelable, so Back closes it without
                    // closing the activity.
                    progressDialog = ProgressDialog.show(PlacedSurveyActivity.this, null, "loading...", true);
                    progressDialog.setCancelable(true);
                    firstPageLoad = false;
                }

                // Listen for survey signals
                if (url.equals("placed://survey-complete") || url.equals("placed://survey-close")) {

                    // Close activity
                    AppSettings.setSurveyActive(getApplicationContext(), false);
                    // Both the complete and close signals clear the survey-active flag before
                    // finishing. They match only the exact strings, with no trailing slash or
                    // query.
                    finish();

                } else if (url.equals("placed://survey-delete")) {
                    // For the delete signal, data is deleted before the flag is cleared and the
                    // activity finishes.
                    SurveyUtils.deleteData(getApplicationContext());
                    AppSettings.setSurveyActive(getApplicationContext(), false);
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean handled = false;
                // Only this exact URL opens outside the WebView. Returning false for every other
                // URL lets the WebView load it in place.
                if (url.equals("http://www.vendor.example")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        // 20 dp converted to pixels; at density 2.0 this is 40 px.
        final int defaultMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                .getDisplayMetrics());

        // Setup layout to be background
        final LinearLayout container = new LinearLayout(this);
        final LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        // The container gets one margin at the sides and two at the top and bottom.
        containerLayoutParams.setMargins(defaultMargin, defaultMargin * 2, defaultMargin, defaultMargin * 2);
        container.setLayoutParams(containerLayoutParams);
        // An alpha of 0x66 is 102/255, about 40% opacity black, so the screen behind stays
        // visible.
        container.setBackgroundColor(0x66000000);

        // Setup web view
        final WebView webView = new WebView(this);
        // The WebView is the screen width minus two margins and the height minus eight. On
        // 1080×1920 with a 40 px margin that gives 1000×1600.
        final LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(screenWidth - defaultMargin * 2,
                screenHeight - defaultMargin * 8);
        webViewLayoutParams.setMargins(defaultMargin, defaultMargin * 2, defaultMargin, defaultMargin * 2);
        webView.setLayoutParams(webViewLayoutParams);
        container.addView(webView, 0);

        // Configure webview
        configureWebView(webView);
        final String surveyToken = buildSurveyToken();
        final String surveyUrl = buildSurveyUrl(surveyToken);

        // super.onCreate runs after the views are built but before setContentView, which needs the
        // initialised activity.
        super.onCreate(savedInstanceState);
        setContentView(container);

        // Without a URL the activity closes at once, so an empty overlay is never left open.
        if (surveyUrl != null) {
            webView.loadUrl(surveyUrl);
        } else {
            finish();
        }
    }
}
