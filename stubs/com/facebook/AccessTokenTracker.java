// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// hears of each change of the current access token while it tracks.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker extends Tracker {
    private static final List<Tracker> tracking = new ArrayList<>();

    public AccessTokenTracker() {
        super(tracking);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        Tracker.<AccessTokenTracker>tell(tracking, tracker -> tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken));
    }
}
