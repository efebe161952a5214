/*
 * Hosts a web page whose URL and title resource come from the fragment arguments. Page scripts can
 * call back into JsBridge, which is exposed as "Android". Every navigation is routed through
 * BrowserPresenter instead of being loaded by the WebView itself, and loadPage is the view's way
 * to load a URL. When the page reports a stored record, the view adds karma through the presenter
 * and shows a one-button dialog with the karma count.
 */
package com.obvovo.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AlertDialogBuilder;
import com.obvovo.navigator.BrowserNavigator;
import com.obvovo.presenter.BrowserPresenter;

public class AidSquadViewImpl extends BaseViewImpl<BrowserPresenter> implements MvpView {

    private WebView webView;
    private int titleResId;

    /**
     * The title id and URL travel in the arguments bundle so they survive the fragment being
     * recreated. onCreate and onViewCreated read them back.
     */
    public static AidSquadViewImpl newInstance(@StringRes int titleResId, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("action_bar_title", titleResId);
        bundle.putString("browser_url", url);

        AidSquadViewImpl fragment = new AidSquadViewImpl();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The dialog body formats the karma value into the string resource. Only the positive button
     * reaches the presenter, and onNegative does nothing.
     */
    private void showAidSquadDialog(int karma) {
        AlertDialogBuilder.DialogBuilder builder = new AlertDialogBuilder.DialogBuilder(requireContext());
        builder.setTitle(getString(R.string.aidsquad_modal_title));
        builder.setMessage(getString(R.string.aidsquad_modal_body, karma));
        builder.setPositiveButton(getString(R.string.aidsquad_modal_button));
        builder.setSingleButton();
        builder.setListener(new AlertDialogBuilder.DialogListener() {
            @Override
            public void onPositive() {
                presenter.onDialogAccepted();
            }

            @Override
            public void onNegative() {}
        });
        builder.show();
    }

    @Override
    protected String getTitle() {
        String title;
        // getString throws Resources.NotFoundException for an id with no string, such as 0 when
        // the argument was missing, and the URL is shown as the title instead. With no URL either,
        // the title is empty.
        try {
            title = getString(this.titleResId);
        } catch (Resources.NotFoundException e) {
            title = getArguments().getString("browser_url", "");
        }
        return title;
    }

    @Override
    protected void bindViews(View v) {
        webView = v.findViewById(R.id.wvWebContainer);
        webView.setWebViewClient(new BrowserWebViewClient());
        // JavaScript must be enabled for the page to call the bridge. The chrome client forwards
        // each loading progress value, 0 to 100, to the presenter.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                presenter.updateProgress(newProgress);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read here, before BaseViewImpl.onViewCreated calls getTitle. getInt yields 0 when the
        // argument is absent.
        titleResId = getArguments().getInt("action_bar_title");
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle bundle) {
        super.onViewCreated(v, bundle);
        // Placed after super.onViewCreated so the web view is bound and the toolbar is set before
        // the first load is requested.
        this.presenter.loadUrl(getArguments().getString("browser_url"));
    }

    @Override
    protected void setupListeners() {}

    @Override
    protected BrowserPresenter createPresenter() {
        return AppComponent.getInstance().createBrowserPresenter(this, (BrowserNavigator) getActivity());
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    @Override
    public String getViewName() {
        return "BrowserView";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_browser_aidsquad;
    }

    private class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps the WebView from navigating on its own. Mailto
            // links go to the presenter's mail handler and the current page is reloaded. Any other
            // URL is handed to the presenter's loadUrl.
            if (url.startsWith("mailto:")) {
                presenter.openMail(url);
                view.reload();
            } else {
                presenter.loadUrl(url);
            }
            return true;
        }

    }

    private class JsBridge {

        /**
         * Holds the last value sent by addKarma and stays 0 if the page never sends one.
         * notifyStored reads it for both the presenter and the dialog.
         */
        private int karmaPoints = 0;

        @JavascriptInterface
        public void initRequest() {
            presenter.onRequestStarted();
        }

        @JavascriptInterface
        public void finishRequest() {
            presenter.updateProgress(100);
        }

        @JavascriptInterface
        public void addCause(String cause) {}

        @JavascriptInterface
        public void addPHR() {}

        @JavascriptInterface
        public void addProof(String file) {}

        @JavascriptInterface
        public void addKarma(int points) {
            karmaPoints = points;
        }

        @JavascriptInterface
        public void notifyStored(String record) {
            presenter.updateProgress(100);
            presenter.addKarma(karmaPoints);
            presenter.onRequestStored();
            // Bridge calls come on a background thread; the dialog is built on the main thread.
            webView.post(() -> showAidSquadDialog(karmaPoints));
        }

        @JavascriptInterface
        public void showSnackBar(String message) {
            Snackbar.make(webView, message, Snackbar.LENGTH_LONG).show();
        }
    }

}
