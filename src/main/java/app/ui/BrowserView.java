/*
 * Shows a web page in a WebView inside a fragment, using the URL from the "browser_url" argument
 * and an optional title resource. Page loads, link taps and JavaScript calls all report progress
 * to a RefreshPresenter. That presenter also holds the current URL in its title field and the
 * prefs the page writes to. Links go through the WebView client: a mailto link becomes an email
 * sent through the presenter's chat repository, and every other link is loaded by the fragment
 * itself. The "Android" JavaScript bridge is kept only for pages on the starting URL's origin.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.obvovo.R;

import app.di.AppComponent;
import app.dialog.WaveAlertDialog;
import app.navigator.NotificationNavigator;
import app.presenter.BasePresenter;
import app.presenter.RefreshPresenter;

public class BrowserView extends BaseFragment {
    public static final int NONE2 = 0x0;
    public WebView webView;
    public int titleResId;
    private JsBridge jsBridge;

    @Override
    public String getTitle() {
        String title;
        try {
            // titleResId is 0 when the "action_bar_title" argument is missing, because getInt
            // defaults to 0; getString(0) then throws NotFoundException, so the page URL becomes
            // the title.
            title = getString(titleResId);
        } catch (Resources.NotFoundException e) {
            title = getArguments().getString("browser_url", "");
        }
        return title;
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent component = AppComponent.getInstance2();
        // The host activity must implement NotificationNavigator, or this cast throws
        // ClassCastException.
        NotificationNavigator navigator = (NotificationNavigator) getActivity();
        return new RefreshPresenter(this,
                navigator,
                component.createMediaCache(),
                component.getUserSession());
    }

    @Override
    public void initViews(View view) {
        webView = view.findViewById(R.id.wvWebContainer);
        // Setting this client routes every link tap through shouldOverrideUrlLoading below.
        webView.setWebViewClient(new BrowserWebViewClient());
        final WebSettings settings = webView.getSettings();
        // JavaScript must be on for page scripts to reach the bridge, which they see as the object
        // named Android.
        settings.setJavaScriptEnabled(true);
        jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Forwards each WebView progress step, from 0 to 100, to the presenter as a result
                // code; finishRequest and notifyStored send the same final value 100.
                super.onProgressChanged(view, progress);
                ((RefreshPresenter) presenter).onResultCode(progress);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once on creation; getTitle resolves it later, so a missing resource falls back to
        // the URL.
        titleResId = getArguments().getInt("action_bar_title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RefreshPresenter refreshPresenter = (RefreshPresenter) presenter;
        // The presenter's title field holds the URL currently shown; shouldOverrideUrlLoading
        // updates it again for each link followed.
        refreshPresenter.title = getArguments().getString("browser_url");
        refreshPresenter.view.showProgress();
        refreshPresenter.view.webView.loadUrl(refreshPresenter.title);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public String getViewName() {
        return "BrowserView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_browser_aidsquad;
    }

    /**
     * Compares scheme and host without regard to case, and port exactly, against the "browser_url"
     * argument; returns false if either URL is missing. Uri.getPort gives -1 when no port is
     * written, so a URL with no port and one naming port 443 count as different origins even for
     * https.
     */
    private boolean isSameOrigin(String url) {
        String baseUrl = getArguments() != null ? getArguments().getString("browser_url") : null;
        if (baseUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    public class JsBridge {
        /**
         * Last value passed by addKarma; notifyStored saves and displays this field, not its own
         * string argument.
         */
        public int karma = 0x0;

        @JavascriptInterface
        public void addKarma(int value) {
            karma = value;
        }

        @JavascriptInterface
        public void addPHR() {
        }

        @JavascriptInterface
        public void addProof(String url) {
        }

        @JavascriptInterface
        public void addCause(String cause) {
        }

        @JavascriptInterface
        public void initRequest() {
            ((RefreshPresenter) presenter).view.showProgress();
        }

        @JavascriptInterface
        public void finishRequest() {
            ((RefreshPresenter) presenter).onResultCode(100);
        }

        @JavascriptInterface
        public void notifyStored(String karma) {
            ((RefreshPresenter) presenter).onResultCode(100);
            ((RefreshPresenter) presenter).prefs.setAidSquadKarma(this.karma);
            ((RefreshPresenter) presenter).prefs.setAidSquadLastTime(System.currentTimeMillis() / 1000L);
            // Bridge calls come on a background thread; the dialog is built on the main thread.
            webView.post(() -> {
                // requireContext throws if the fragment is detached by the time the posted task
                // runs.
                Context context = requireContext();
                WaveAlertDialog dialog = new WaveAlertDialog(context, null);
                dialog.title = getString(R.string.aidsquad_modal_title);
                dialog.body = getString(R.string.aidsquad_modal_body, Integer.valueOf(this.karma));
                dialog.positiveText = getString(R.string.aidsquad_modal_button);
                dialog.setCancelable(false);
                // setCancelable(false) above stops back presses and outside taps from closing the
                // dialog; its buttons are handled by StoredDialogListener.
                dialog.listener = new StoredDialogListener(BrowserView.this);
                dialog.show();
            });
        }

        @JavascriptInterface
        public void showSnackBar(String text) {
            Snackbar
                    .make(BrowserView.this.webView, text, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    public class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Always true, so the WebView never loads a link on its own; the code below either
            // sends an email or loads the URL itself.
            boolean result = true;
            if (url.startsWith("mailto:")) {
                RefreshPresenter refreshPresenter = (RefreshPresenter) presenter;
                MailTo mailTo = MailTo.parse(url);
                // MailTo splits the link into recipient, subject and body; the current page is
                // then reloaded.
                refreshPresenter.chatRepository.sendEmail(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
                view.reload();
            } else {
                RefreshPresenter refreshPresenter = (RefreshPresenter) presenter;
                refreshPresenter.title = url;
                // The bridge is added or removed before loadUrl, so the new page gets it only when
                // it shares the starting URL's origin; a bridge change takes effect on the next
                // page load.
                if (isSameOrigin(url)) {
                    refreshPresenter.view.webView.addJavascriptInterface(jsBridge, "Android");
                } else {
                    refreshPresenter.view.webView.removeJavascriptInterface("Android");
                }
                refreshPresenter.view.showProgress();
                refreshPresenter.view.webView.loadUrl(refreshPresenter.title);
            }
            return result;
        }
    }
}
