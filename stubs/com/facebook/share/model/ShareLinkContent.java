// Stand-in for Facebook's Android SDK, whose services can't be reached here: a link to share.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final Builder values;

    /**
     * Unlike the SDK, which copies the builder's values at build time, this stub keeps the
     * builder, so later setter calls change the built content.
     */
    private ShareLinkContent(Builder values) {
        this.values = values;
    }

    public Uri getContentUrl() {
        return values.contentUrl;
    }

    public ShareHashtag getShareHashtag() {
        return values.shareHashtag;
    }

    public String getQuote() {
        return values.quote;
    }

    public String getPlaceId() {
        return values.placeId;
    }

    public String getPageId() {
        return values.pageId;
    }

    public String getRef() {
        return values.ref;
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag shareHashtag;
        private String quote;
        private String placeId;
        private String pageId;
        private String ref;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setRef(String ref) {
            this.ref = ref;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
