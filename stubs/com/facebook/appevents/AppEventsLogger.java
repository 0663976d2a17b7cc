// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// app events are "sent" by writing them to android.util.Log under the tag "AppEvents",
// at once under FlushBehavior.AUTO, or at the next flush() under EXPLICIT_ONLY.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "AppEvents";

    private static final List<String> pendingEvents = new ArrayList<>();
    private static FlushBehavior flushBehavior = FlushBehavior.AUTO;
    private static String userID;

    private final Context context;

    public enum FlushBehavior {
        AUTO,
        EXPLICIT_ONLY
    }

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logPurchase(purchaseAmount, currency, null);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle bundle = parameters == null ? new Bundle() : new Bundle(parameters);
        bundle.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), bundle);
    }

    public void logPushNotificationOpen(Bundle payload) {
        logPushNotificationOpen(payload, null);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Bundle bundle = payload == null ? new Bundle() : new Bundle(payload);
        if (action != null) {
            bundle.putString("fb_push_action", action);
        }
        log("fb_mobile_push_opened", null, bundle);
    }

    private void log(String eventName, Double valueToSum, Bundle parameters) {
        Map<String, Object> values = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        pendingEvents.add(context.getPackageName() + ": " + eventName + " valueToSum=" + valueToSum + " parameters=" + values);
        // The SDK under AUTO batches events and sends them on a timer or after enough pile up,
        // unlike this stub's immediate logging.
        if (flushBehavior == FlushBehavior.AUTO) {
            flush();
        }
    }

    public void flush() {
        for (String event : pendingEvents) {
            Log.i(TAG, event);
        }
        pendingEvents.clear();
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        Log.i(TAG, "push notifications registration id: " + registrationId);
    }

    public static String getUserID() {
        return userID;
    }

    public static void setUserID(String userId) {
        userID = userId;
    }

    public static void clearUserID() {
        userID = null;
    }

    public static FlushBehavior getFlushBehavior() {
        return flushBehavior;
    }

    public static void setFlushBehavior(FlushBehavior behavior) {
        flushBehavior = behavior;
    }

    /**
     * Unlike the SDK, which sends the properties to Facebook in a Graph request and answers later,
     * this stub ignores the parameters and calls back at once, with an error only when no user id
     * is set.
     */
    public static void updateUserProperties(Bundle parameters, GraphRequest.Callback callback) {
        FacebookRequestError error = userID == null ? new FacebookRequestError("User ID must be set before updateUserProperties can be called.") : null;
        callback.onCompleted(new GraphResponse(error));
    }
}
