// Stand-in for the Adobe AIR runtime's FREContext (the runtime is a host program that can't be had here):
// an ExtensionContext's Java side. The StatusEvents it dispatches are kept, in order, for the host to read.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private final List<String[]> statusEvents = new ArrayList<>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    /**
     * Stored at once here; AIR dispatches to ActionScript later.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(new String[]{code, level});
    }

    /** The host's side: each StatusEvent dispatched so far, as {code, level}. */
    public List<String[]> getStatusEvents() {
        return statusEvents;
    }
}
