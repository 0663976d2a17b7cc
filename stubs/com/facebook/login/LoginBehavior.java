// Stand-in for Facebook's Android SDK, whose services can't be reached here.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    NATIVE_ONLY,
    KATANA_ONLY,
    WEB_ONLY,
    WEB_VIEW_ONLY,
    DEVICE_AUTH
}
