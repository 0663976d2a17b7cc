// Stand-in for the maker's licence dependency, another ANE of the maker's that can't be had here.
// As a licence stand-in it always refuses: no DEMO ane and no registration are ever found.
package com.zalvolio.dependency.overrideAir;

import android.util.Log;

public class MyExtension {
    public static boolean hasAnyDemoAne() {
        return false;
    }

    public static boolean isAneRegistered(String aneId) {
        return false;
    }

    public static void toTrace(String aneId, String origin, String message) {
        Log.d(aneId, origin + ": " + message);
    }
}
