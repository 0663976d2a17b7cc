// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// hears of each change of the current profile while it tracks.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker extends Tracker {
    private static final List<Tracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        super(tracking);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
        Tracker.<ProfileTracker>tell(tracking, tracker -> tracker.onCurrentProfileChanged(oldProfile, currentProfile));
    }
}
