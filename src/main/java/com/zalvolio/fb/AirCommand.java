/*
 * Bridges calls from an AIR (ActionScript) app to the Android Facebook SDK: the AIR side always
 * invokes the same function, passing a command name in args[0] and that command's parameters after
 * it, and call() converts them with Conversions and routes them to a private helper. Commands that
 * can answer at once return an FREObject. Login, sharing, game requests, token refresh, profile
 * reads, user-property updates and SDK init answer later by dispatching JSON strings as status
 * events through MyExtension.AS3_CONTEXT, mostly shaped {"status":0,...} or
 * {"status":-1,"msg":...}. State shared across calls is the current activity, one CallbackManager
 * that dialogs and login register on and onActivityResult feeds, an event logger, and token and
 * profile trackers started and stopped by activity lifecycle events. FacebookSdk_init must run
 * before the app-event, login, share and game-request commands, because it creates the logger,
 * callback manager and trackers they rely on.
 */
package com.zalvolio.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.zalvolio.Conversions;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance registers itself with the AIR activity wrapper in its constructor, so its fields
 * persist between calls and it also receives activity results and lifecycle changes.
 */
public class AirCommand implements FREFunction, ActivityResultCallback, StateChangeCallback {
    /**
     * Codes for the shareType argument of shareModel_link; with any other value that method builds
     * the content but opens no dialog and sends no event.
     */
    private static final int SHARE_DIALOG = 0;
    private static final int SHARE_MESSENGER = 1;
    /**
     * Fetched once in the constructor and used there to add this object as a listener.
     */
    private AndroidActivityWrapper _aaw;
    /**
     * Most recent token seen by getCurrentAccessToken, login success or token refresh; in this
     * class it is only read back to build the JSON sent to AIR in those same places.
     */
    private AccessToken _accessToken;
    /**
     * Both trackers are created only by FacebookSdk_init, so before that call they are null, which
     * is why onActivityStateChanged returns early when _tokenTracker is null.
     */
    private AccessTokenTracker _tokenTracker;
    private ProfileTracker _profileTracker;
    /**
     * Overwritten at the start of every call(), so dialogs, package lookups and SDK calls always
     * use the activity of the context that made the latest call.
     */
    private Activity _activity;

    /**
     * Set to true once the demo alert is shown and once its OK button is pressed, respectively;
     * nothing in this class resets them.
     */
    private boolean isDialogCalled = false;
    private boolean isDialogClicked = false;

    /**
     * Created lazily by FacebookSdk_init and then kept; login, share and game-request callbacks
     * are registered on it, and onActivityResult hands activity results to it.
     */
    private CallbackManager _callbackManager;
    /**
     * Replaced on each FacebookSdk_init call; the event, purchase, push-open and flush commands
     * dereference it directly.
     */
    private AppEventsLogger _manualEventLogger;

    /**
     * Keeps SDK tracking in step with the AIR activity: on RESUMED each tracker is started only if
     * it is not already tracking, so repeated resumes do not start it twice, and on DESTROYED both
     * are stopped. The profile tracker is not null-checked because FacebookSdk_init creates it in
     * the same call as the token tracker.
     */
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
        if (_tokenTracker == null) {
            return;
        }

        switch (state) {
            case RESUMED: {
                if (!_tokenTracker.isTracking()) {
                    _tokenTracker.startTracking();
                }

                if (!_profileTracker.isTracking()) {
                    _profileTracker.startTracking();
                }
                break;
            }

            case DESTROYED: {
                _tokenTracker.stopTracking();
                _profileTracker.stopTracking();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Required by StateChangeCallback; configuration changes need no handling here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Registration must happen at construction so results of dialogs opened later are routed to
     * onActivityResult.
     */
    public AirCommand() {
        _aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        _aaw.addActivityResultListener(this);
        _aaw.addActivityStateChangeListner(this);
    }

    /**
     * Shows a blocking alert unless some demo library is already present or this extension's id is
     * registered; both checks are delegated to the dependency library's MyExtension.
     */
    private void showTestVersionDialog() {
        if (com.zalvolio.dependency.overrideAir.MyExtension.hasAnyDemoAne()) {
            // we already have a DEMO ane installed
            return;
        }

        if (com.zalvolio.dependency.overrideAir.MyExtension.isAneRegistered("com.zalvolio.air.extensions.facebook")) {
            // I have a registration id for this ane, so it's fine
            return;
        }

        // alert the user
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle("DEMO ANE!");
        builder.setMessage("The library 'com.zalvolio.air.extensions.facebook' is not registered!");
        // Not cancelable, so the OK button is the only way to close it and the only path that sets
        // isDialogClicked.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        isDialogClicked = true;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        isDialogCalled = true;
    }

    /**
     * Constant names must match, character for character, the strings the AIR side sends in
     * args[0], because call() maps them with valueOf; renaming a constant silently breaks the
     * matching call from AIR.
     */
    private enum commands {
        isTestVersion,
        getHashKey,
        FacebookSdk_init,
        FacebookSdk_addLoggingBehavior,
        FacebookSdk_getLoggingBehaviors,
        FacebookSdk_removeLoggingBehavior,
        FacebookSdk_clearLoggingBehaviors,
        FacebookSdk_isLoggingBehaviorEnabled,
        FacebookSdk_getLimitEventAndDataUsage,
        FacebookSdk_setLimitEventAndDataUsage,
        appEvents_logEvent,
        appEvents_logPurchase,
        appEvents_logPushNotificationOpen,
        appEvents_setPushNotificationsRegistrationId,
        appEvents_setUserId,
        appEvents_getUserId,
        appEvents_clearUserID,
        appEvents_setFlushBehavior,
        appEvents_getFlushBehavior,
        appEvents_flush,
        appEvents_updateUserProperties,
        LoginManager_login,
        LoginManager_logout,
        LoginManager_getLoginBehavior,
        LoginManager_setLoginBehavior,
        LoginManager_getDefaultAudience,
        LoginManager_setDefaultAudience,
        AccessToken_getCurrentAccessToken,
        AccessToken_refreshCurrentAccessTokenAsync,
        AccessToken_setCurrentAccessToken,
        AccessToken_isTokenExpired,
        AccessToken_isCurrentAccessTokenActive,
        Profile_getCurrentProfile,
        haveMessengerAppInstalled,
        shareModel_link,
        gameRequest_dialog,
    }

    /**
     * Routes one AIR call: args[0] is the command name and args[1..] its parameters, whose meaning
     * and order depend on the command. An unknown name makes commands.valueOf throw
     * IllegalArgumentException before any branch runs. Commands with an immediate answer return
     * it; every other path returns null.
     */
    public FREObject call(FREContext context, FREObject[] args) {
        String commandName = Conversions.AirToJava_String(args[0]);
        // Must precede the switch because almost every branch, including dialogs and SDK init,
        // reads _activity.
        _activity = context.getActivity();

        switch (commands.valueOf(commandName)) {
            case isTestVersion:
                showTestVersionDialog();
                break;

            case getHashKey:
                return Conversions.JavaToAir_String(getHashKey());

            case FacebookSdk_init:
                // The SDK is initialised first and the logger created from the same activity
                // afterwards; the app-event branches below need this logger.
                FacebookSdk_init(Conversions.AirToJava_String(args[1]));
                _manualEventLogger = AppEventsLogger.newLogger(_activity);
                break;

            case FacebookSdk_addLoggingBehavior:
                // Debug mode is switched on with any added behaviour and switched off again by the
                // remove and clear branches once no behaviour remains, so the two stay paired.
                if (!FacebookSdk.isDebugEnabled()) {
                    FacebookSdk.setIsDebugEnabled(true);
                }
                // args[1] is an integer code from 0 to 7; findLoggingBehaviour maps any other code
                // to REQUESTS.
                LoggingBehavior behaviour_add = findLoggingBehaviour(Conversions.AirToJava_Integer(args[1]));
                FacebookSdk.addLoggingBehavior(behaviour_add);
                break;

            case FacebookSdk_getLoggingBehaviors:
                // Returns the JSON array text of codes, for example "[0,4]" when REQUESTS and
                // APP_EVENTS are enabled; reading this can also turn debug mode off.
                return Conversions.JavaToAir_String(FacebookSdk_getLoggingBehaviors().toString());

            case FacebookSdk_removeLoggingBehavior:
                LoggingBehavior behaviour_remove = findLoggingBehaviour(Conversions.AirToJava_Integer(args[1]));
                FacebookSdk.removeLoggingBehavior(behaviour_remove);

                // A null set and an empty set are both treated as no behaviours left.
                if (FacebookSdk.isDebugEnabled()) {
                    Set<LoggingBehavior> loggers = FacebookSdk.getLoggingBehaviors();
                    if (loggers == null) {
                        FacebookSdk.setIsDebugEnabled(false);
                    } else if (loggers.size() < 1) {
                        FacebookSdk.setIsDebugEnabled(false);
                    }
                }
                break;

            case FacebookSdk_clearLoggingBehaviors:
                FacebookSdk.clearLoggingBehaviors();
                if (FacebookSdk.isDebugEnabled()) {
                    FacebookSdk.setIsDebugEnabled(false);
                }
                break;

            case FacebookSdk_isLoggingBehaviorEnabled:
                LoggingBehavior behaviour_isEnabled = findLoggingBehaviour(Conversions.AirToJava_Integer(args[1]));
                return Conversions.JavaToAir_Boolean(FacebookSdk.isLoggingBehaviorEnabled(behaviour_isEnabled));

            case FacebookSdk_getLimitEventAndDataUsage:
                // Both limit-usage branches pass _activity as the context.
                return Conversions.JavaToAir_Boolean(FacebookSdk.getLimitEventAndDataUsage(_activity));

            case FacebookSdk_setLimitEventAndDataUsage:
                FacebookSdk.setLimitEventAndDataUsage(_activity, Conversions.AirToJava_Boolean(args[1]));
                break;

            case appEvents_logEvent:
                // args are event name, amount and a JSON object of string parameters; jsonToBundle
                // turns "", "{}" or null into a null bundle, which selects the overloads without
                // parameters.
                appEvents_logEvent(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_Double(args[2]), jsonToBundle(Conversions.AirToJava_String(args[3])));
                break;

            case appEvents_logPurchase:
                appEvents_logPurchase(
                        BigDecimal.valueOf(Conversions.AirToJava_Double(args[1])),
                        Currency.getInstance(Conversions.AirToJava_String(args[2])),
                        jsonToBundle(Conversions.AirToJava_String(args[3]))
                );
                break;

            case appEvents_logPushNotificationOpen:
                // args[1] is the notification payload as JSON and args[2] an action name; an empty
                // action name selects the overload without it.
                appEvents_logPushNotificationOpen(
                        jsonToBundle(
                                Conversions.AirToJava_String(args[1])),
                        Conversions.AirToJava_String(args[2])
                );
                break;

            case appEvents_setPushNotificationsRegistrationId:
                AppEventsLogger.setPushNotificationsRegistrationId(Conversions.AirToJava_String(args[1]));
                break;

            case appEvents_setUserId:
                AppEventsLogger.setUserID(Conversions.AirToJava_String(args[1]));
                break;

            case appEvents_getUserId:
                // Returns "" rather than null when no user id is set.
                return Conversions.JavaToAir_String(appEvents_getUserId());

            case appEvents_clearUserID:
                AppEventsLogger.clearUserID();
                break;

            case appEvents_setFlushBehavior:
                appEvents_setFlushBehavior(Conversions.AirToJava_Integer(args[1]));
                break;

            case appEvents_getFlushBehavior:
                return Conversions.JavaToAir_Integer(appEvents_getFlushBehavior());

            case appEvents_flush:
                // Sends any queued events now; relevant mainly when flush behaviour is
                // EXPLICIT_ONLY.
                _manualEventLogger.flush();
                break;

            case appEvents_updateUserProperties:
                appEvents_updateUserProperties(Conversions.AirToJava_String(args[1]));
                break;

            case LoginManager_login:
                // args[1] is the permission list and args[2] chooses publish over read
                // permissions; the outcome arrives later as an "onLogin" event.
                login(Conversions.AirToJava_Array_Type_String(args[1]), Conversions.AirToJava_Boolean(args[2]));
                break;

            case LoginManager_logout:
                LoginManager.getInstance().logOut();
                break;

            case LoginManager_getLoginBehavior:
                return Conversions.JavaToAir_Integer(LoginManager_getLoginBehavior());

            case LoginManager_setLoginBehavior:
                LoginManager_setLoginBehavior(Conversions.AirToJava_Integer(args[1]));
                break;

            case LoginManager_getDefaultAudience:
                return Conversions.JavaToAir_Integer(LoginManager_getDefaultAudience());

            case LoginManager_setDefaultAudience:
                LoginManager_setDefaultAudience(Conversions.AirToJava_Integer(args[1]));
                break;

            case AccessToken_getCurrentAccessToken:
                // Returns the token as JSON text, or "{}" when there is no current token.
                return Conversions.JavaToAir_String(AccessToken_getCurrentAccessToken());

            case AccessToken_setCurrentAccessToken:
                // An empty or malformed string converts to null, which is passed on to the SDK
                // unchanged.
                AccessToken_setCurrentAccessToken(convertStrToAccessToken(Conversions.AirToJava_String(args[1])));
                break;

            case AccessToken_refreshCurrentAccessTokenAsync:
                AccessToken_refreshCurrentAccessTokenAsync();
                break;

            case AccessToken_isTokenExpired:
                // A string that is empty or fails to parse yields a null token, which
                // AccessToken_isTokenExpired reports as expired.
                return Conversions.JavaToAir_Boolean(AccessToken_isTokenExpired(convertStrToAccessToken(Conversions.AirToJava_String(args[1]))));

            case AccessToken_isCurrentAccessTokenActive:
                return Conversions.JavaToAir_Boolean(AccessToken.isCurrentAccessTokenActive());

            case Profile_getCurrentProfile:
                // Returns nothing directly; the profile is delivered as an "onProfile" event.
                Profile_getCurrentProfile();
                break;

            case haveMessengerAppInstalled:
                return Conversions.JavaToAir_Boolean(haveMessengerAppInstalled());

            case shareModel_link:
                // args[1] is the link JSON and args[2] is SHARE_DIALOG or SHARE_MESSENGER.
                shareModel_link(Conversions.AirToJava_String(args[1]), Conversions.AirToJava_Integer(args[2]));
                break;

            case gameRequest_dialog:
                // args[1] is the request JSON read by convertJsonToGameRequestContent.
                gameRequest_dialog(convertJsonToGameRequestContent(Conversions.AirToJava_String(args[1])));
                break;
        }

        // Reached by every command that has no immediate result.
        return null;
    }

    /**
     * Converts a missing id to "" so the AIR side always receives a string.
     */
    private String appEvents_getUserId() {
        if (AppEventsLogger.getUserID() == null) {
            return "";
        }

        return AppEventsLogger.getUserID();
    }

    /**
     * Opens a new game-request dialog for each call and reports its outcome as an
     * "onGameRequestDialog" event. Each handler first replaces its registration on the shared
     * callback manager with a null callback, then dispatches status 0 with an optional result
     * object, or status -1 with "msg" "onCancel" or "onError" and, for errors, the message in
     * "err".
     */
    private void gameRequest_dialog(final GameRequestContent content) {
        final GameRequestDialog requestDialog = new GameRequestDialog(_activity);
        requestDialog.registerCallback(
                _callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        requestDialog.registerCallback(
                                _callbackManager,
                                null);

                        try {
                            JSONObject json = new JSONObject();
                            json.put("status", 0);

                            // With a null result only {"status":0} is sent; otherwise the result
                            // carries requestId and, when present, the recipients.
                            if (result != null) {
                                JSONObject resultJson = new JSONObject();
                                resultJson.put("requestId", result.getRequestId());

                                // The recipients key is left out when the list is empty, so the
                                // AIR side must treat it as optional.
                                if (result.getRequestRecipients().size() > 0) {
                                    resultJson.put("requestRecipients", new JSONArray(result.getRequestRecipients()));
                                }

                                json.put("result", resultJson);
                            }

                            // Unlike the share and login handlers, these handlers do not check
                            // AS3_CONTEXT for null before dispatching.
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onGameRequestDialog", json.toString());
                        } catch (JSONException e) {
                            toTrace("AirCommand", "gameRequest_dialog: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onCancel() {
                        requestDialog.registerCallback(
                                _callbackManager,
                                null);

                        try {
                            JSONObject json = new JSONObject();
                            json.put("status", -1);
                            json.put("msg", "onCancel");
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onGameRequestDialog", json.toString());
                        } catch (JSONException e1) {
                            toTrace("AirCommand", "gameRequest_dialog: " + e1.getMessage());
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        requestDialog.registerCallback(
                                _callbackManager,
                                null);

                        try {
                            JSONObject json = new JSONObject();
                            json.put("status", -1);
                            json.put("msg", "onError");
                            json.put("err", error.getMessage());
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onGameRequestDialog", json.toString());
                        } catch (JSONException e1) {
                            toTrace("AirCommand", "gameRequest_dialog: " + e1.getMessage());
                        }
                    }
                }
        );

        // The outcome reaches the callback above only after onActivityResult forwards the activity
        // result to _callbackManager.
        requestDialog.show(content);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the "com.facebook.orca" package is not
     * installed, so the exception itself is the false answer; flag 0 asks for no extra metadata.
     */
    private Boolean haveMessengerAppInstalled() {
        try {
            _activity.getPackageManager().getApplicationInfo("com.facebook.orca", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            toTrace("AirCommand", e.getMessage());
            return false;
        }
    }

    /**
     * A null current profile is sent as "{}" because convertProfileToJson returns an empty object
     * for null.
     */
    private void Profile_getCurrentProfile() {
        JSONObject json = convertProfileToJson(Profile.getCurrentProfile());
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onProfile", json.toString());
    }

    /**
     * Builds link content from a JSON object and shows it in the share dialog or the message
     * dialog. Every key read with getString (contentUrl, hashtag, quote, placeId, pageId, ref)
     * must be present, even if empty, because a missing key throws JSONException, which is only
     * traced, so nothing is shown and no event is sent. An empty string leaves that optional field
     * unset; for example, hashtag "#fun" is attached while "" is skipped.
     */
    private void shareModel_link(String linkContent, int shareType) {
        try {
            JSONObject json = new JSONObject(linkContent);
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(json.getString("contentUrl")));

            // A hashtag is set only when non-empty, so "" means no hashtag rather than an empty
            // one.
            String hashtag = json.getString("hashtag");
            if (hashtag.length() > 0) {
                ShareHashtag shareHashtag = new ShareHashtag.Builder()
                        .setHashtag(hashtag)
                        .build();
                builder.setShareHashtag(shareHashtag);
            }

            String quote = json.getString("quote");
            if (quote.length() > 0) {
                builder.setQuote(quote);
            }

            String placeId = json.getString("placeId");
            if (placeId.length() > 0) {
                builder.setPlaceId(placeId);
            }

            String pageId = json.getString("pageId");
            if (pageId.length() > 0) {
                builder.setPageId(pageId);
            }

            String ref = json.getString("ref");
            if (ref.length() > 0) {
                builder.setRef(ref);
            }

            // The content is final so the share branches below can use it after it is built.
            final ShareLinkContent content = builder.build();

            if (shareType == SHARE_DIALOG) {
                final ShareDialog shareDialog = new ShareDialog(_activity);
                // Each outcome is reported as an "onSharing" event, status 0 on success or status
                // -1 with "msg" and "err", and then the registration is replaced with a null
                // callback so this dialog stops handling results.
                shareDialog.registerCallback(_callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        try {
                            if (MyExtension.AS3_CONTEXT != null) {
                                JSONObject jsonR = new JSONObject();
                                jsonR.put("status", 0);

                                if (result != null) {
                                    // The post id is only traced; the success event sent to AIR
                                    // carries status 0 alone.
                                    toTrace("AirCommand", "result.getPostId() " + result.getPostId());
                                }
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onSharing", jsonR.toString());
                            }
                        } catch (JSONException ex) {
                            toTrace("MyShare", "onSuccess: " + ex.getMessage());
                        }

                        shareDialog.registerCallback(_callbackManager, null);
                    }

                    @Override
                    public void onCancel() {
                        try {
                            if (MyExtension.AS3_CONTEXT != null) {
                                JSONObject jsonE = new JSONObject();
                                jsonE.put("status", -1);
                                jsonE.put("msg", "onCancel");
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onSharing", jsonE.toString());
                            }
                        } catch (JSONException ex) {
                            toTrace("MyShare", "onCancel: " + ex.getMessage());
                        }

                        shareDialog.registerCallback(_callbackManager, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        try {
                            if (MyExtension.AS3_CONTEXT != null) {
                                JSONObject jsonE = new JSONObject();
                                jsonE.put("status", -1);
                                jsonE.put("msg", "onError");
                                jsonE.put("err", error.toString());
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onSharing", jsonE.toString());
                            }
                        } catch (JSONException ex) {
                            toTrace("MyShare", "onError: " + ex.getMessage());
                        }

                        shareDialog.registerCallback(_callbackManager, null);
                    }
                });

                // When the dialog cannot show this content, the same error-shaped event is sent,
                // and the registration is dropped at once because no dialog will ever report back.
                if (!shareDialog.canShow(content)) {
                    // we have to alert the user
                    try {
                        if (MyExtension.AS3_CONTEXT != null) {
                            JSONObject jsonE = new JSONObject();
                            jsonE.put("status", -1);
                            jsonE.put("msg", "onError");
                            jsonE.put("err", "shareDialog cannot be shown!");
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onSharing", jsonE.toString());
                        }
                    } catch (JSONException ex) {
                        toTrace("MyShare", "!shareDialog.canShow: " + ex.getMessage());
                    }

                    shareDialog.registerCallback(_callbackManager, null);

                } else {
                    shareDialog.show(content);
                }

            } else if (shareType == SHARE_MESSENGER) {
                // The message dialog is checked by content class, and no callback is registered
                // for it, so this path sends an "onSharing" event only when the dialog cannot be
                // shown.
                if (!MessageDialog.canShow(content.getClass())) {
                    // we have to alert the user
                    try {
                        if (MyExtension.AS3_CONTEXT != null) {
                            JSONObject jsonE = new JSONObject();
                            jsonE.put("status", -1);
                            jsonE.put("msg", "onError");
                            jsonE.put("err", "MessageDialog cannot be shown!");
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onSharing", jsonE.toString());
                        }
                    } catch (JSONException ex) {
                        toTrace("MyShare", "!MessageDialog.canShow: " + ex.getMessage());
                    }
                } else {
                    MessageDialog.show(_activity, content);
                }
            }
        } catch (JSONException e) {
            toTrace("AirCommand", e.getMessage());
        }
    }

    /**
     * Copies only non-null profile fields, so absent names or link are missing keys rather than
     * nulls; a null profile gives "{}". The picture entry is always added, requesting a 300 by 300
     * picture URI.
     */
    private JSONObject convertProfileToJson(Profile profile) {
        JSONObject json = new JSONObject();

        if (profile == null) {
            return json;
        }

        try {
            if (profile.getFirstName() != null) {
                json.put("firstName", profile.getFirstName());
            }
            if (profile.getId() != null) {
                json.put("id", profile.getId());
            }
            if (profile.getLastName() != null) {
                json.put("lastName", profile.getLastName());
            }
            if (profile.getMiddleName() != null) {
                json.put("middleName", profile.getMiddleName());
            }
            if (profile.getName() != null) {
                json.put("name", profile.getName());
            }
            if (profile.getLinkUri() != null) {
                json.put("link", profile.getLinkUri().toString());
            }

            json.put("picture", profile.getProfilePictureUri(300, 300).toString());
        } catch (JSONException e) {
            toTrace("AirCommand", e.getMessage());
        }

        return json;
    }

    /**
     * Encodes the audience as 0 NONE, 1 ONLY_ME, 2 FRIENDS, 3 EVERYONE, the same table
     * LoginManager_setDefaultAudience reads, so values round-trip.
     */
    private int LoginManager_getDefaultAudience() {
        int value = 0;
        DefaultAudience defaultAudience = LoginManager.getInstance().getDefaultAudience();

        switch (defaultAudience) {

            case NONE:
                value = 0;
                break;
            case ONLY_ME:
                value = 1;
                break;
            case FRIENDS:
                value = 2;
                break;
            case EVERYONE:
                value = 3;
                break;
        }

        return value;
    }

    /**
     * Codes outside 0 to 3 fall back to NONE, the initial value.
     */
    private void LoginManager_setDefaultAudience(int value) {
        DefaultAudience defaultAudience = DefaultAudience.NONE;

        switch (value) {

            case 0:
                defaultAudience = DefaultAudience.NONE;
                break;
            case 1:
                defaultAudience = DefaultAudience.ONLY_ME;
                break;
            case 2:
                defaultAudience = DefaultAudience.FRIENDS;
                break;
            case 3:
                defaultAudience = DefaultAudience.EVERYONE;
                break;
        }

        LoginManager.getInstance().setDefaultAudience(defaultAudience);
    }

    /**
     * Codes 0 to 5 follow the same table as LoginManager_getLoginBehavior; any other code keeps
     * NATIVE_WITH_FALLBACK. A null Integer would throw NullPointerException when unboxed by the
     * switch.
     */
    private void LoginManager_setLoginBehavior(Integer value) {
        LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        switch (value) {

            case 0:
                loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
                break;
            case 1:
                loginBehavior = LoginBehavior.NATIVE_ONLY;
                break;
            case 2:
                loginBehavior = LoginBehavior.KATANA_ONLY;
                break;
            case 3:
                loginBehavior = LoginBehavior.WEB_ONLY;
                break;
            case 4:
                loginBehavior = LoginBehavior.WEB_VIEW_ONLY;
                break;
            case 5:
                loginBehavior = LoginBehavior.DEVICE_AUTH;
                break;
        }

        LoginManager.getInstance().setLoginBehavior(loginBehavior);
    }

    /**
     * Returns 0 for NATIVE_WITH_FALLBACK and for any behaviour not listed, since value starts at
     * 0.
     */
    private int LoginManager_getLoginBehavior() {
        int value = 0;
        LoginBehavior loginBehavior = LoginManager.getInstance().getLoginBehavior();

        switch (loginBehavior) {
            case NATIVE_WITH_FALLBACK:
                value = 0;
                break;
            case NATIVE_ONLY:
                value = 1;
                break;
            case KATANA_ONLY:
                value = 2;
                break;
            case WEB_ONLY:
                value = 3;
                break;
            case WEB_VIEW_ONLY:
                value = 4;
                break;
            case DEVICE_AUTH:
                value = 5;
                break;
        }

        return value;
    }

    /**
     * Requests a refresh and answers with an "onTokenRefresh" event: status 0 with the new token
     * under "accessToken" on success, or status -1 with the exception text under "msg" on failure.
     */
    private void AccessToken_refreshCurrentAccessTokenAsync() {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            public void OnTokenRefreshed(AccessToken accessToken) {
                // The refreshed token replaces the cached one before it is serialised.
                _accessToken = accessToken;

                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 0);
                    json.put("accessToken", convertAccessTokenToJson(_accessToken));
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onTokenRefresh", json.toString());
                } catch (JSONException e) {
                    toTrace("AirCommand", "OnTokenRefreshed: " + e.getMessage());
                }

            }

            public void OnTokenRefreshFailed(FacebookException exception) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", -1);
                    json.put("msg", exception.toString());
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onTokenRefresh", json.toString());
                } catch (JSONException e) {
                    toTrace("AirCommand", "OnTokenRefreshFailed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Refreshes the cached token from the SDK on every call and serialises it; a null token
     * becomes "{}".
     */
    private String AccessToken_getCurrentAccessToken() {
        _accessToken = AccessToken.getCurrentAccessToken();
        return convertAccessTokenToJson(_accessToken).toString();
    }

    private void AccessToken_setCurrentAccessToken(AccessToken accessToken) {
        AccessToken.setCurrentAccessToken(accessToken);
    }

    /**
     * A null token counts as expired, so callers never see false for a missing token.
     */
    private boolean AccessToken_isTokenExpired(AccessToken accessToken) {
        if (accessToken == null) {
            return true;
        }

        return accessToken.isExpired();
    }

    /**
     * Registers a login callback on the LoginManager singleton with the shared callback manager,
     * then starts a publish or read login. Each outcome sends an "onLogin" event and unregisters
     * the callback, so the next login call registers a fresh one. A success event carries the
     * token plus "recentlyDenied" and "recentlyGranted" arrays; cancel and error send status -1.
     */
    private void login(ArrayList<String> permissions, Boolean isPublish) {
        LoginManager.getInstance().registerCallback(
                _callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is cached before the event is built so the JSON reflects the
                        // new login.
                        _accessToken = loginResult.getAccessToken();

                        try {
                            if (MyExtension.AS3_CONTEXT != null) {
                                JSONObject json = new JSONObject();
                                json.put("status", 0);
                                json.put("accessToken", convertAccessTokenToJson(_accessToken));
                                json.put("recentlyDenied", convertPermissionSetToJson(loginResult.getRecentlyDeniedPermissions()));
                                json.put("recentlyGranted", convertPermissionSetToJson(loginResult.getRecentlyGrantedPermissions()));
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onLogin", json.toString());
                            }
                        } catch (JSONException ex) {
                            toTrace("MyLogin", "onSuccess: " + ex.getMessage());
                        }

                        LoginManager.getInstance().unregisterCallback(_callbackManager);
                    }

                    @Override
                    public void onCancel() {
                        try {
                            if (MyExtension.AS3_CONTEXT != null) {
                                JSONObject jsonE = new JSONObject();
                                jsonE.put("status", -1);
                                jsonE.put("msg", "onCancel");
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onLogin", jsonE.toString());
                            }
                        } catch (JSONException ex) {
                            toTrace("MyLogin", "onCancel: " + ex.getMessage());
                        }

                        LoginManager.getInstance().unregisterCallback(_callbackManager);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        try {
                            if (MyExtension.AS3_CONTEXT != null) {
                                JSONObject jsonE = new JSONObject();
                                jsonE.put("status", -1);
                                jsonE.put("msg", "onError");
                                jsonE.put("err", error.toString());
                                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onLogin", jsonE.toString());
                            }
                        } catch (JSONException ex) {
                            toTrace("MyLogin", "onError: " + ex.getMessage());
                        }

                        LoginManager.getInstance().unregisterCallback(_callbackManager);
                    }
                });

        // Unboxing isPublish means a null flag would throw NullPointerException.
        if (isPublish) {
            LoginManager.getInstance().logInWithPublishPermissions(_activity, permissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(_activity, permissions);
        }
    }

    /**
     * Sends the properties from the JSON to the SDK; "", "{}" or null become a null bundle.
     * Completion is reported as an "onUpdateUserProperties" event with status 0, or status -1 with
     * the Graph error message.
     */
    private void appEvents_updateUserProperties(String jsonString) {
        Bundle bundle = jsonToBundle(jsonString);

        AppEventsLogger.updateUserProperties(bundle, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                JSONObject json = new JSONObject();
                try {
                    if (graphResponse.getError() != null) {
                        json.put("status", -1);
                        json.put("msg", graphResponse.getError().getErrorMessage());
                    } else {
                        json.put("status", 0);
                    }
                } catch (JSONException e) {
                    toTrace("AirCommand", "appEvents_updateUserProperties: " + e.getMessage());
                }
                // Dispatched outside the try, so an event is sent even if building the JSON failed
                // partway, possibly as "{}".
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onUpdateUserProperties", json.toString());
            }
        });
    }

    /**
     * An empty action name selects the single-argument overload, so "" means no action rather than
     * an empty one.
     */
    private void appEvents_logPushNotificationOpen(Bundle bundle, String actionName) {
        if (actionName.length() < 1) {
            _manualEventLogger.logPushNotificationOpen(bundle);
        } else {
            _manualEventLogger.logPushNotificationOpen(bundle, actionName);
        }
    }

    /**
     * Returns 0 for AUTO and 1 for EXPLICIT_ONLY, the same codes appEvents_setFlushBehavior
     * accepts.
     */
    private int appEvents_getFlushBehavior() {
        int value = 0;
        AppEventsLogger.FlushBehavior flushBehavior = AppEventsLogger.getFlushBehavior();

        switch (flushBehavior) {
            case AUTO:
                value = 0;
                break;
            case EXPLICIT_ONLY:
                value = 1;
                break;
        }

        return value;
    }

    /**
     * Any code other than 0 or 1 leaves AUTO selected.
     */
    private void appEvents_setFlushBehavior(Integer value) {
        AppEventsLogger.FlushBehavior flushBehavior = AppEventsLogger.FlushBehavior.AUTO;

        switch (value) {

            case 0:
                flushBehavior = AppEventsLogger.FlushBehavior.AUTO;
                break;
            case 1:
                flushBehavior = AppEventsLogger.FlushBehavior.EXPLICIT_ONLY;
                break;
        }

        AppEventsLogger.setFlushBehavior(flushBehavior);
    }

    /**
     * A null bundle, from "", "{}" or null JSON, picks the overload without parameters.
     */
    private void appEvents_logPurchase(BigDecimal amount, Currency currency, Bundle bundle) {
        if (bundle == null) {
            _manualEventLogger.logPurchase(amount, currency);
        } else {
            _manualEventLogger.logPurchase(amount, currency, bundle);
        }
    }

    /**
     * Picks one of four logger overloads from two tests; for example amount -1 with a null bundle
     * calls logEvent(name), while amount 0 with a bundle calls logEvent(name, 0.0, bundle),
     * because zero counts as a value.
     */
    private void appEvents_logEvent(String eventName, double amount, Bundle bundle) {
        // a negative amount means the event carries no value
        if (amount < 0) {
            if (bundle == null) {
                _manualEventLogger.logEvent(eventName);
            } else {
                _manualEventLogger.logEvent(eventName, bundle);
            }
        } else {
            if (bundle == null) {
                _manualEventLogger.logEvent(eventName, amount);
            } else {
                _manualEventLogger.logEvent(eventName, amount, bundle);
            }
        }

    }

    /**
     * Converts the enabled behaviours into the integer codes findLoggingBehaviour reads, in the
     * set's iteration order; behaviours outside the eight listed are left out. As a side effect,
     * finding no behaviours turns debug mode off.
     */
    private JSONArray FacebookSdk_getLoggingBehaviors() {
        JSONArray jsonArray = new JSONArray();
        Set<LoggingBehavior> loggers = FacebookSdk.getLoggingBehaviors();

        if (loggers == null) {
            if (FacebookSdk.isDebugEnabled()) {
                FacebookSdk.setIsDebugEnabled(false);
            }
            return jsonArray;
        } else if (loggers.size() < 1) {
            if (FacebookSdk.isDebugEnabled()) {
                FacebookSdk.setIsDebugEnabled(false);
            }
            return jsonArray;
        }

        for (LoggingBehavior behavior : loggers) {

            if (behavior == LoggingBehavior.REQUESTS)
                jsonArray.put(0);
            else if (behavior == LoggingBehavior.INCLUDE_ACCESS_TOKENS)
                jsonArray.put(1);
            else if (behavior == LoggingBehavior.INCLUDE_RAW_RESPONSES)
                jsonArray.put(2);
            else if (behavior == LoggingBehavior.CACHE)
                jsonArray.put(3);
            else if (behavior == LoggingBehavior.APP_EVENTS)
                jsonArray.put(4);
            else if (behavior == LoggingBehavior.DEVELOPER_ERRORS)
                jsonArray.put(5);
            else if (behavior == LoggingBehavior.GRAPH_API_DEBUG_WARNING)
                jsonArray.put(6);
            else if (behavior == LoggingBehavior.GRAPH_API_DEBUG_INFO)
                jsonArray.put(7);

        }

        return jsonArray;
    }

    /**
     * Sets the application id before initialising, and the SDK's completion callback sends
     * "onInit" with an empty payload. The callback manager is kept across repeated init calls,
     * while both trackers are replaced each time.
     */
    private void FacebookSdk_init(String appID) {
        FacebookSdk.setApplicationId(appID);
        FacebookSdk.sdkInitialize(_activity, new FacebookSdk.InitializeCallback() {
            public void onInitialized() {
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInit", "");
            }
        });

        // Reusing an existing manager keeps earlier registrations attached to the same object that
        // onActivityResult feeds.
        if (_callbackManager == null) {
            _callbackManager = CallbackManager.Factory.create();
        }

        // Reports each change of the current token as an "onTokenTracker" event; a cleared token
        // is sent as "{}".
        _tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                JSONObject json = new JSONObject();
                if (currentAccessToken != null) {
                    json = convertAccessTokenToJson(currentAccessToken);
                }
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onTokenTracker", json.toString());
            }
        };

        // Reports each profile change as an "onProfileTracker" event, with "{}" when the profile
        // becomes null.
        _profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                JSONObject json = new JSONObject();
                if (currentProfile != null) {
                    json = convertProfileToJson(currentProfile);
                }
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onProfileTracker", json.toString());
            }
        };
    }

    /**
     * Maps codes 0 to 7 to logging behaviours, the inverse of the table in
     * FacebookSdk_getLoggingBehaviors; unknown codes fall back to REQUESTS, and a null Integer
     * would throw when unboxed.
     */
    private LoggingBehavior findLoggingBehaviour(Integer value) {
        LoggingBehavior behavior = LoggingBehavior.REQUESTS;

        switch (value) {
            case 0:
                behavior = LoggingBehavior.REQUESTS;
                break;
            case 1:
                behavior = LoggingBehavior.INCLUDE_ACCESS_TOKENS;
                break;
            case 2:
                behavior = LoggingBehavior.INCLUDE_RAW_RESPONSES;
                break;
            case 3:
                behavior = LoggingBehavior.CACHE;
                break;
            case 4:
                behavior = LoggingBehavior.APP_EVENTS;
                break;
            case 5:
                behavior = LoggingBehavior.DEVELOPER_ERRORS;
                break;
            case 6:
                behavior = LoggingBehavior.GRAPH_API_DEBUG_WARNING;
                break;
            case 7:
                behavior = LoggingBehavior.GRAPH_API_DEBUG_INFO;
                break;
        }

        return behavior;
    }

    /**
     * Hashes the app's signing certificate with the "SHA" digest and Base64-encodes it;
     * Base64.DEFAULT appends a line break to the result. When there are several signatures each
     * pass overwrites hashKey, so only the last one's hash is returned, and any error yields "".
     */
    private String getHashKey() {
        toTrace("AirCommand", "getHashKey");
        String hashKey = "";

        try {
            PackageInfo info = _activity.getPackageManager().getPackageInfo(
                    _activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            toTrace("AirCommand", "getHashKey() " + e.getMessage());
        }

        return hashKey;
    }

    /**
     * Forwards every activity result to the callback manager so login, share and game-request
     * callbacks can fire; results that arrive before FacebookSdk_init are only traced.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        toTrace("AirCommand", "onActivityResult, requestCode: " + requestCode + " | resultCode: " + resultCode);
        if (_callbackManager != null) {
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads keys in a fixed order: actionType (1 SEND, 2 ASKFOR, 3 TURN), filters (1 APP_USERS, 2
     * APP_NON_USERS), data, message, objectID, recipients, recipientSuggestions, title. Zero or
     * other codes and empty strings or arrays leave a field unset. A missing key throws, stops
     * reading at that point and is only traced, so build() still runs with the fields set so far.
     */
    private GameRequestContent convertJsonToGameRequestContent(String strJson) {
        toTrace("AirCommand", "convertJsonToGameRequestContent");
        toTrace("AirCommand", strJson);
        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        try {
            JSONObject json = new JSONObject(strJson);

            int actionType = json.getInt("actionType");
            if (actionType > 0) {
                switch (actionType) {
                    case 1:
                        builder.setActionType(GameRequestContent.ActionType.SEND);
                        break;
                    case 2:
                        builder.setActionType(GameRequestContent.ActionType.ASKFOR);
                        break;
                    case 3:
                        builder.setActionType(GameRequestContent.ActionType.TURN);
                        break;
                }
            }

            int filters = json.getInt("filters");
            if (filters > 0) {
                switch (filters) {
                    case 1:
                        builder.setFilters(GameRequestContent.Filters.APP_USERS);
                        break;
                    case 2:
                        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                        break;
                }
            }

            String data = json.getString("data");
            if (data.length() > 0) {
                builder.setData(data);
            }

            String message = json.getString("message");
            // Unlike the other strings, the message is set even when empty.
            builder.setMessage(message);

            String objectID = json.getString("objectID");
            if (objectID.length() > 0) {
                builder.setObjectId(objectID);
            }

            JSONArray recipients = json.getJSONArray("recipients");
            if (recipients.length() > 0) {
                List<String> arrays = new ArrayList<String>();
                for (int i = 0; i < recipients.length(); i++) {
                    arrays.add(recipients.getString(i));
                }

                builder.setRecipients(arrays);
            }

            JSONArray recipientSuggestions = json.getJSONArray("recipientSuggestions");
            if (recipientSuggestions.length() > 0) {
                List<String> arrays = new ArrayList<String>();
                for (int i = 0; i < recipientSuggestions.length(); i++) {
                    arrays.add(recipientSuggestions.getString(i));
                }

                builder.setSuggestions(arrays);
            }

            String title = json.getString("title");
            if (title.length() > 0) {
                builder.setTitle(title);
            }

        } catch (JSONException e) {
            toTrace("AirCommand", "JSONException: " + e.getMessage());
        }

        return builder.build();
    }

    /**
     * Returns null for null, "" or exactly "{}", which callers use to pick overloads without
     * parameters; " {}" with spaces or invalid JSON instead gives an empty bundle. Every value is
     * stored as a string, so {"level":3} becomes "level" -> "3".
     */
    private Bundle jsonToBundle(String jsonString) {
        if (jsonString == null || jsonString.equals("{}") || jsonString.equals("")) {
            return null;
        }

        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }
        } catch (JSONException e) {
            toTrace("AirCommand", "jsonToBundle, JSONException:  " + e.getMessage());
        }

        return bundle;
    }

    /**
     * Rebuilds a token from JSON in the shape convertAccessTokenToJson writes. The three
     * permission arrays and the three dates, in epoch milliseconds, are optional and become null
     * when absent; token, appId and userId are required, and a missing one makes the method return
     * null. The "source" key is ignored and FACEBOOK_APPLICATION_NATIVE is always used, while an
     * empty string returns null at once.
     */
    private AccessToken convertStrToAccessToken(String strAccessToken) {
        AccessToken accessToken;
        if (strAccessToken.length() < 1) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(strAccessToken);
            Collection<String> grantedPermissions = null;
            if (json.has("grantedPermissions")) {
                grantedPermissions = new ArrayList<>();
                JSONArray joGrantedPermissions = json.getJSONArray("grantedPermissions");
                for (int i = 0; i < joGrantedPermissions.length(); i++) {
                    grantedPermissions.add(joGrantedPermissions.getString(i));
                }
            }
            Collection<String> deniedPermissions = null;
            if (json.has("deniedPermissions")) {
                deniedPermissions = new ArrayList<>();
                JSONArray joDeniedPermissions = json.getJSONArray("deniedPermissions");
                for (int i = 0; i < joDeniedPermissions.length(); i++) {
                    deniedPermissions.add(joDeniedPermissions.getString(i));
                }
            }
            Collection<String> expiredPermissions = null;
            if (json.has("expiredPermissions")) {
                expiredPermissions = new ArrayList<>();
                JSONArray joExpiredPermissions = json.getJSONArray("expiredPermissions");
                for (int i = 0; i < joExpiredPermissions.length(); i++) {
                    expiredPermissions.add(joExpiredPermissions.getString(i));
                }
            }
            Date expires = null;
            if (json.has("expiration")) {
                expires = new Date(json.getLong("expiration"));
            }
            Date lastRefresh = null;
            if (json.has("lastRefresh")) {
                lastRefresh = new Date(json.getLong("lastRefresh"));
            }
            Date dataAccessExpirationTime = null;
            if (json.has("dataAccessExpirationDate")) {
                dataAccessExpirationTime = new Date(json.getLong("dataAccessExpirationDate"));
            }

            accessToken = new AccessToken(
                    json.getString("token"),
                    json.getString("appId"),
                    json.getString("userId"),
                    grantedPermissions,
                    deniedPermissions,
                    expiredPermissions,
                    AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
                    expires,
                    lastRefresh,
                    dataAccessExpirationTime
            );
        } catch (JSONException e) {
            toTrace("AirCommand", e.getMessage());
            accessToken = null;
        }

        return accessToken;
    }

    /**
     * Writes a token as JSON with three permission arrays, optional dates as epoch milliseconds,
     * token, userId, appId and a numeric source code; a null token gives "{}". Dates are written
     * only when non-null, which matches the optional reads in convertStrToAccessToken.
     */
    public static JSONObject convertAccessTokenToJson(AccessToken accessToken) {
        JSONObject json = new JSONObject();

        if (accessToken == null) {
            return json;
        }

        try {
            json.put("deniedPermissions", convertPermissionSetToJson(accessToken.getDeclinedPermissions()));
            json.put("grantedPermissions", convertPermissionSetToJson(accessToken.getPermissions()));
            json.put("expiredPermissions", convertPermissionSetToJson(accessToken.getExpiredPermissions()));

            if (accessToken.getExpires() != null) {
                json.put("expiration", accessToken.getExpires().getTime());
            }
            if (accessToken.getLastRefresh() != null) {
                json.put("lastRefresh", accessToken.getLastRefresh().getTime());
            }
            if (accessToken.getDataAccessExpirationTime() != null) {
                json.put("dataAccessExpirationDate", accessToken.getDataAccessExpirationTime().getTime());
            }

            json.put("token", accessToken.getToken());
            json.put("userId", accessToken.getUserId());
            json.put("appId", accessToken.getApplicationId());
            json.put("source", findTokenSource(accessToken.getSource()));
        } catch (JSONException e) {
            toTrace("AirCommand", e.getMessage());
        }

        return json;
    }

    /**
     * Encodes the token source as 1 to 8 in the listed order, with 0 for any source not listed; a
     * null source would throw NullPointerException in the switch.
     */
    private static int findTokenSource(AccessTokenSource source) {
        int returnValue = 0;

        switch (source) {
            case FACEBOOK_APPLICATION_WEB:
                returnValue = 1;
                break;
            case FACEBOOK_APPLICATION_NATIVE:
                returnValue = 2;
                break;
            case FACEBOOK_APPLICATION_SERVICE:
                returnValue = 3;
                break;
            case WEB_VIEW:
                returnValue = 4;
                break;
            case CHROME_CUSTOM_TAB:
                returnValue = 5;
                break;
            case TEST_USER:
                returnValue = 6;
                break;
            case CLIENT_TOKEN:
                returnValue = 7;
                break;
            case DEVICE_AUTH:
                returnValue = 8;
                break;
            default:
                break;
        }
        return returnValue;
    }

    /**
     * A null set becomes an empty array, so the permission keys are always arrays in the JSON.
     */
    public static JSONArray convertPermissionSetToJson(Set<String> permissions) {
        JSONArray jaPermissions = new JSONArray();

        if (permissions == null)
            return jaPermissions;

        for (String permission : permissions) {
            jaPermissions.put(permission);
        }

        return jaPermissions;
    }

    /**
     * Every trace from this class goes out under the extension id
     * "com.zalvolio.air.extensions.facebook", with origin naming the caller.
     */
    public static void toTrace(String origin, String message) {
        com.zalvolio.dependency.overrideAir.MyExtension.toTrace("com.zalvolio.air.extensions.facebook", origin, message);
    }
}
