/*
 * Login dialog that fills itself with a JavaScript-enabled WebView, loads the given url after
 * ServerUrls.rewrite, and checks each navigation for the callback redirect. The loggedIn flag
 * links the redirect handler to the dismiss listener, so a successful login is not also reported
 * as onDismiss.
 */
package app.dialog;

import network.ServerUrls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Instagram sign-in page in a WebView. When the page redirects to the app's callback with a "code"
 * parameter, the listener gets the code and the dialog closes; closing it any other way reports
 * onDismiss.
 */
public class InstagramLoginDialog extends Dialog {

    public interface Listener {
        void onLogin(String code);

        void onDismiss();
    }

    public final String url;
    public final Listener listener;
    public final FragmentManager fragmentManager;
    /**
     * Set before the dismiss that follows a login, so the dismiss listener can tell that close
     * apart from the user backing out.
     */
    public boolean loggedIn;

    public InstagramLoginDialog(FragmentActivity activity, String url, Listener listener, FragmentManager fragmentManager) {
        super(activity);
        this.url = url;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!loggedIn) {
                    InstagramLoginDialog.this.listener.onDismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loading) {
                return handleRedirect(loading);
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(ServerUrls.rewrite(url));
    }

    /**
     * Returns true when the redirect carried the code, which ends the dialog.
     */
    public boolean handleRedirect(String loading) {
        String code = Uri.parse(loading).getQueryParameter("code");
        // Both the callback prefix and a code are required; a callback address without code, or
        // any other page, returns false and the WebView loads it as usual.
        if (loading.startsWith("https://callback.example/instagram/callback") && code != null) {
            // loggedIn must be set before dismiss, since dismissing runs the listener that checks
            // it.
            loggedIn = true;
            listener.onLogin(code);
            dismiss();
            // Returning true stops the WebView from loading the callback address itself.
            return true;
        }
        return false;
    }
}
