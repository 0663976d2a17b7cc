// Stand-in for Facebook's Android SDK, whose services can't be reached here.
package com.facebook;

public enum AccessTokenSource {
    FACEBOOK_APPLICATION_WEB,
    FACEBOOK_APPLICATION_NATIVE,
    FACEBOOK_APPLICATION_SERVICE,
    WEB_VIEW,
    CHROME_CUSTOM_TAB,
    TEST_USER,
    CLIENT_TOKEN,
    DEVICE_AUTH
}
