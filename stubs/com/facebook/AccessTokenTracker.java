// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// hears of each change of the current access token while it tracks, told on the main looper
// after the change, as the SDK's broadcast is.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new ArrayList<>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AccessTokenTracker tracker : new ArrayList<>(tracking)) {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        });
    }

    public void startTracking() {
        if (!isTracking()) {
            tracking.add(this);
        }
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    public boolean isTracking() {
        return tracking.contains(this);
    }
}
