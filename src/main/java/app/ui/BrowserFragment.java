/*
 * Opens a URL from the fragment arguments in a WebView with JavaScript on and keeps link
 * navigation inside it. onCreate reads the title resource id. onViewCreated stores the start URL
 * in the LocationPresenter's query and loads it with the progress indicator shown. The nested
 * client does the same for each followed link, while mailto links go to the presenter's locator as
 * an email. The chrome client hides the progress once a page reports 100, and a finished page's
 * own title replaces the header text.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.components.LollipopFixedWebView;

import app.di.AppComponent;
import app.navigator.NotificationNavigator;
import app.presenter.BasePresenter;
import app.presenter.LocationPresenter;

/**
 * Base browser
 */
public class BrowserFragment extends BaseViewFragment {

    public static final int DEFAULT_VALUE = 0;
    public LollipopFixedWebView webView;
    public int titleResId;

    @Override
    public String getTitle() {
        // If titleResId names no string resource, for example 0 when the argument was absent, the
        // URL is used instead, or an empty title if that is missing too.
        String name;
        try {
            name = getString(titleResId);
        } catch (Resources.NotFoundException exception) {
            name = getArguments().getString("browser_url", "");
        }
        return name;
    }

    @Override
    public BasePresenter createPresenter() {
        // The hosting activity must implement NotificationNavigator, or this cast throws
        // ClassCastException.
        return new LocationPresenter(this, (NotificationNavigator) getActivity(),
                AppComponent.getInstance().createMediaCache());
    }

    @Override
    public void setListeners() {}

    @Override
    public void initViews(View baseView) {
        webView = (LollipopFixedWebView) baseView.findViewById(R.id.wvWebContainer);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                BasePresenter browserPresenter = (LocationPresenter) presenter;
                // Only a complete load hides progress; partial values such as 40 or 80 leave it
                // showing.
                if (newProgress == 100) {
                    ((BrowserFragment) browserPresenter.view).hideProgress();
                }
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whichever app handles ACTION_VIEW for the URL.
                // startActivity throws ActivityNotFoundException if no app does.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when the key is absent, which getTitle handles by falling back to the
        // URL.
        titleResId = getArguments().getInt("action_bar_title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocationPresenter browserPresenter = (LocationPresenter) presenter;
        // query holds the URL being loaded and is overwritten on each navigation in
        // shouldOverrideUrlLoading.
        browserPresenter.query = getArguments().getString("browser_url");
        browserPresenter.view.showProgress();
        browserPresenter.view.webView.loadUrl(browserPresenter.query);
    }

    @Override
    public String getScreenName() {
        return "BrowserView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_browser;
    }

    public class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // titleView belongs to the base fragment and may be null. Empty or missing page titles
            // keep the existing header.
            if (title != null && !title.isEmpty() && titleView != null) {
                titleView.setText(title);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
            // The mailto URL itself is never loaded: its parts go to locator.sendEmail and the
            // current page is reloaded.
            if (newUrl.startsWith("mailto:")) {
                LocationPresenter browserPresenter = (LocationPresenter) presenter;
                MailTo mailTo = MailTo.parse(newUrl);
                browserPresenter.locator.sendEmail(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
                view.reload();
            } else {
                LocationPresenter browserPresenter = (LocationPresenter) presenter;
                browserPresenter.query = newUrl;
                browserPresenter.view.showProgress();
                browserPresenter.view.webView.loadUrl(browserPresenter.query);
            }
            // Returning true stops WebView from loading the URL itself, since both branches have
            // already dispatched or loaded it.
            return true;
        }

    }
}
