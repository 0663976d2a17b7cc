// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// shares a link through the Messenger app, when it is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    public static boolean canShow(Class<?> contentType) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getApplicationInfo(MESSENGER_PACKAGE, 0);
            return contentType == ShareLinkContent.class;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends only the URL as plain text, dropping other content fields.
     */
    public static void show(Activity activity, ShareLinkContent content) {
        activity.startActivity(new Intent(Intent.ACTION_SEND)
                .setPackage(MESSENGER_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString()));
    }
}
