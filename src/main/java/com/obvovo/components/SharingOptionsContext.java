/*
 * Pairs a SharingOptions with a Context as a ShareListener, so SharingOptionClickListener can
 * reach the session and string resources.
 */
package com.obvovo.components;

import android.content.Context;

public class SharingOptionsContext implements SharingOptions.ShareListener {
    public final SharingOptions options;
    public final Context context;

    public SharingOptionsContext(SharingOptions options, Context context) {
        this.options = options;
        this.context = context;
    }
}
