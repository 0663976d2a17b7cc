// Stand-in for Facebook's Android SDK, whose services can't be reached here.
package com.facebook.login;

public enum DefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
