// Stand-in for the Adobe AIR runtime's StateChangeCallback (the runtime is a host program that can't be had here).
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onConfigurationChanged(Configuration newConfig);
}
