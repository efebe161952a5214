// Stand-in for the Facebook share SDK's ShareLinkContent (com.facebook.android:facebook-share is
// not served by the registry): a link with an optional quote, built the way the app builds it.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        this.contentUrl = builder.contentUrl;
        this.quote = builder.quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
