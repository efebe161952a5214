/*
 * Shows a web page inside a fragment. newInstance stores a title resource id and a URL as
 * arguments, onCreate reads the title id, and onViewCreated hands the URL to the presenter. Link
 * clicks inside the page are routed back through the presenter rather than loaded by the WebView.
 * Load progress is forwarded to the presenter, and downloads leave the app through an ACTION_VIEW
 * intent. Once a page finishes, its non-empty document title replaces the screen title.
 */
package com.obvovo.view;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.LollipopFixedWebView;
import com.obvovo.navigator.BrowserNavigator;
import com.obvovo.presenter.BrowserPresenter2;

public class BrowserViewImpl extends BaseViewImpl<BrowserPresenter2> implements ScreenView {


    /**
     * Read from the arguments in onCreate. It is 0 when no id was stored, which makes getTitle
     * fall back to the URL.
     */
    @StringRes
    private int titleResId;
    private LollipopFixedWebView webView;

    public static BrowserViewImpl newInstance(@StringRes int actionBarTitleResId, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("action_bar_title", actionBarTitleResId);
        bundle.putString("browser_url", url);

        BrowserViewImpl browserContentViewImpl2 = new BrowserViewImpl();
        browserContentViewImpl2.setArguments(bundle);
        return browserContentViewImpl2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_browser;
    }


    @Override
    protected void setupListeners() {
    }

    @Override
    protected String getTitle() {
        String title;
        // getString(0) throws Resources.NotFoundException, so an absent title id lands in the
        // catch. The URL default of "" keeps the result non-null when the URL is missing too.
        try {
            title = getString(titleResId);
        } catch (Resources.NotFoundException nfe) {
            // No title resource given: fall back to the URL
            title = getArguments().getString("browser_url", "");
        }
        return title;
    }

    @Override
    protected void bindViews(View view) {
        webView = (LollipopFixedWebView) view.findViewById(R.id.wvWebContainer);
        webView.setWebViewClient(new BrowserWebViewClient());
        // JavaScript is turned on for every page loaded in this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress values run from 0 to 100, as reported by the WebView.
                presenter.onProgressChanged(newProgress);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the app: the download URL is opened by whatever
                // activity accepts ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleResId = getArguments().getInt("action_bar_title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial URL goes to presenter.openUrl, the same call used for link clicks, rather
        // than straight to loadUrl.
        presenter.openUrl(getArguments().getString("browser_url"));
    }

    @Override
    protected BrowserPresenter2 createPresenter() {
        return AppComponent.getComponent().browserPresenter(this, (BrowserNavigator) getActivity());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public String getViewName() {
        return "BrowserView";
    }

    private class BrowserWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            // Every navigation is handed to the presenter instead of the WebView
            if (url.startsWith("mailto:")) {
                presenter.openMailto(url);
                view.reload();
            } else {
                presenter.openUrl(url);
            }
            // Returning true tells the WebView not to load the URL itself.
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A null or empty page title leaves the previously set title in place.
            if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                setTitle(view.getTitle());
            }
        }
    }
}
