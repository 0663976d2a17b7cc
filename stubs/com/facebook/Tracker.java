// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// what AccessTokenTracker and ProfileTracker share. A tracker tracks from when it is made; the tracking
// ones hear of each change on the main looper after it happened, as the SDK's broadcast tells them.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

abstract class Tracker {
    private final List<Tracker> tracking;

    Tracker(List<Tracker> tracking) {
        this.tracking = tracking;
        startTracking();
    }

    @SuppressWarnings("unchecked")
    static <T extends Tracker> void tell(List<Tracker> tracking, Consumer<T> change) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Tracker tracker : new ArrayList<>(tracking)) {
                change.accept((T) tracker);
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
