// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// starts Facebook's share screen for result on its Activity; the answer comes back through CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final String ACTION = "com.facebook.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(CallbackManager.SHARE, callback, data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    /** Only a link with an http or https URL can be shared. */
    public boolean canShow(ShareLinkContent content) {
        String scheme = content.getContentUrl() == null ? null : content.getContentUrl().getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Unlike the SDK, which reports invalid content through onError, this stub checks nothing, so
     * a null URL throws.
     */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION)
                .putExtra("href", content.getContentUrl().toString())
                .putExtra("quote", content.getQuote())
                .putExtra("hashtag", content.getShareHashtag() == null ? null : content.getShareHashtag().getHashtag())
                .putExtra("place", content.getPlaceId())
                .putExtra("page", content.getPageId())
                .putExtra("ref", content.getRef());
        activity.startActivityForResult(intent, CallbackManager.SHARE);
    }
}
