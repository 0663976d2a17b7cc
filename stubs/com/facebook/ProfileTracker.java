// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// hears of each change of the current profile while it tracks, told on the main looper
// after the change, as the SDK's broadcast is.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ProfileTracker tracker : new ArrayList<>(tracking)) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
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
