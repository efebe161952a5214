/*
 * A WebView built on a context made by createConfigurationContext from a new, empty Configuration,
 * rather than on the given context.
 */
package com.obvovo.components;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView
        extends WebView {
    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(context.createConfigurationContext(new Configuration()), attrs);
    }
}
