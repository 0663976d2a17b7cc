// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// the app id, application context, debug flag and logging behaviours, kept in memory.
package com.facebook;

import android.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class FacebookSdk {
    private static final String PREFERENCES = "com.facebook.sdk.appEventPreferences";
    private static final String LIMIT_EVENT_USAGE = "limitEventUsage";

    private static String applicationId;
    private static Context applicationContext;
    private static boolean isDebugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public interface InitializeCallback {
        void onInitialized();
    }

    /**
     * Unlike the SDK, which also reads the app id and other settings from the app's manifest and
     * starts its services, this stub only keeps the application context and calls back at once.
     */
    public static void sdkInitialize(Context context, InitializeCallback callback) {
        applicationContext = context.getApplicationContext();
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        isDebugEnabled = enabled;
    }

    public static Set<LoggingBehavior> getLoggingBehaviors() {
        return Collections.unmodifiableSet(loggingBehaviors);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.remove(behavior);
    }

    public static void clearLoggingBehaviors() {
        loggingBehaviors.clear();
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return isDebugEnabled && loggingBehaviors.contains(behavior);
    }

    public static boolean getLimitEventAndDataUsage(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(LIMIT_EVENT_USAGE, false);
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limitEventUsage) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(LIMIT_EVENT_USAGE, limitEventUsage).apply();
    }
}
