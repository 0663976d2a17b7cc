// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper (the runtime is a host program that can't be had here):
// the AIR app's Activity, which passes its activity results and state changes on to the registered listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
    public enum ActivityState {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static AndroidActivityWrapper wrapper;

    private final Activity activity;
    private final List<ActivityResultCallback> resultListeners = new ArrayList<>();
    private final List<StateChangeCallback> stateListeners = new ArrayList<>();

    private AndroidActivityWrapper(Activity activity) {
        this.activity = activity;
    }

    /** The host's side: the AIR app starts on this activity. */
    public static AndroidActivityWrapper CreateAndroidActivityWrapper(Activity activity) {
        wrapper = new AndroidActivityWrapper(activity);
        return wrapper;
    }

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return wrapper;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        resultListeners.add(listener);
    }

    // spelled as the AIR runtime spells it
    public void addActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.add(listener);
    }

    /** The host's side: the app's activity got a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallback listener : new ArrayList<>(resultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The host's side: the app's activity changed state. */
    public void onActivityStateChanged(ActivityState state) {
        for (StateChangeCallback listener : new ArrayList<>(stateListeners)) {
            listener.onActivityStateChanged(state);
        }
    }
}
