/*
 * Drives the extension the way an AIR host would: a Robolectric activity is wrapped in
 * AndroidActivityWrapper, MyExtension creates a context, and every job goes through that context's
 * one "command" function with the job name as first argument. Answers come back either as the
 * returned FREObject, read with Conversions, or as status events that the context keeps in order
 * and that the tests read by code and level after the main looper has run. Screens the extension
 * starts for a result are answered by feeding a result Intent built by the test back through the
 * wrapper, so the extension's result listeners receive it as they would from the host. Every test
 * starts with FacebookSdk_init already done, and start and resetStandIns set up and undo the
 * shared state around it.
 */
package com.zalvolio.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.zalvolio.Conversions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job called as an AIR app calls it: MyExtension, its context, the "command" function. */
@RunWith(RobolectricTestRunner.class)
public class AirCommandTest {
    private Activity activity;
    private AndroidActivityWrapper wrapper;
    private FREContext context;
    private FREFunction command;

    @Before
    public void start() {
        // setup() runs the activity through its create, start and resume calls before get()
        // returns it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The wrapper must exist before the context is used, because FREContext.getActivity in the
        // FREContext used here looks the activity up through
        // AndroidActivityWrapper.GetAndroidActivityWrapper.
        wrapper = AndroidActivityWrapper.CreateAndroidActivityWrapper(activity);
        context = new MyExtension().createContext("");
        // Every job is reached through this one function, with the job name travelling as its
        // first argument (see call).
        command = context.getFunctions().get("command");
        // Initialising with app id "app-1" here gives every test one onInit event to begin with,
        // and the login test expects "app-1" back as the token's appId.
        call("FacebookSdk_init", "app-1");
    }

    @After
    public void resetStandIns() {
        // DESTROYED goes first so the extension's state listeners stop its trackers, which
        // trackersStopWhenDestroyedAndStartWhenResumed shows silences onTokenTracker, before
        // logOut changes the token.
        wrapper.onActivityStateChanged(ActivityState.DESTROYED);
        // These lines put the SDK's singleton and static settings back to the values tests read as
        // their starting point (login behaviour code 0, audience code 2, flush behaviour code 0,
        // no user ID, no logging behaviours), so no test inherits another's changes.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK).setDefaultAudience(DefaultAudience.FRIENDS);
        FacebookSdk.clearLoggingBehaviors();
        FacebookSdk.setIsDebugEnabled(false);
        AppEventsLogger.clearUserID();
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.AUTO);
        // Runs anything still queued on the main looper, so work posted during this test cannot
        // run during the next one.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Packs a job for "command": element 0 is the job name and the rest are the arguments
     * converted by air, in order; e.g. call("LoginManager_login", new String[]{"email"}, false)
     * sends [String "LoginManager_login", FREArray ["email"], Boolean false].
     */
    private FREObject call(String name, Object... args) {
        FREObject[] all = new FREObject[args.length + 1];
        all[0] = FREObject.newObject(name);
        for (int i = 0; i < args.length; i++) {
            all[i + 1] = air(args[i]);
        }
        return command.call(context, all);
    }

    /**
     * Picks the FREObject factory by Java type: String[] becomes an FREArray of strings, Integer
     * an int, Double a double, Boolean a bool. Anything else is cast to String, so a Long or Float
     * throws ClassCastException and null becomes an FREObject holding null. Because 5.0 is a
     * Double and 5 an Integer, tests write ActionScript Numbers with a decimal point and integer
     * codes without one.
     */
    private static FREObject air(Object value) {
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            FREArray array = FREArray.newArray(values.length);
            for (int i = 0; i < values.length; i++) {
                array.setObjectAt(i, FREObject.newObject(values[i]));
            }
            return array;
        }
        if (value instanceof Integer) {
            return FREObject.newObject((int) value);
        }
        if (value instanceof Double) {
            return FREObject.newObject((double) value);
        }
        if (value instanceof Boolean) {
            return FREObject.newObject((boolean) value);
        }
        return FREObject.newObject((String) value);
    }

    /**
     * Conversions gives null when the answer holds another type (see
     * conversionsGiveNullForAWrongTypedArgument), so a wrongly typed answer shows up as a failed
     * comparison with null.
     */
    private String callString(String name, Object... args) {
        return Conversions.AirToJava_String(call(name, args));
    }

    /**
     * Unboxing the converted Integer means an answer that is not an int throws
     * NullPointerException here instead of failing an assertion; callBool below behaves the same
     * way.
     */
    private int callInt(String name, Object... args) {
        return Conversions.AirToJava_Integer(call(name, args));
    }

    private boolean callBool(String name, Object... args) {
        return Conversions.AirToJava_Boolean(call(name, args));
    }

    /** The codes of the status events dispatched so far, once the main looper has run. */
    private List<String> codes() {
        // Drains tasks queued on the main looper first, so status events dispatched from posted
        // work are already in the list when it is read.
        shadowOf(activity.getMainLooper()).idle();
        List<String> codes = new ArrayList<>();
        // Each event is {code, level}; only codes are kept, in dispatch order, so an index here is
        // also the index in getStatusEvents.
        for (String[] event : context.getStatusEvents()) {
            codes.add(event[0]);
        }
        return codes;
    }

    /** The level of the last status event with this code, or null. */
    private String level(String code) {
        List<String> codes = codes();
        // lastIndexOf picks the newest event with this code, and the matching index reads that
        // event's level; e.g. with [onInit, onLogin, onTokenTracker], level("onLogin") reads index
        // 1. A code never dispatched gives -1 and so null.
        int at = codes.lastIndexOf(code);
        return at < 0 ? null : context.getStatusEvents().get(at)[1];
    }

    /** Answers the screen that the last call started, as the person there would, through the AIR wrapper. */
    private Intent answer(int resultCode, Intent answer) {
        // Takes and removes the next recorded start-for-result; it is null, and the next line
        // throws, if no such screen was started.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The recorded request code is passed back unchanged, so the extension's listener can
        // match the result to the screen it opened; the wrapper hands it to every registered
        // result listener.
        wrapper.onActivityResult(request.requestCode, resultCode, answer);
        // Returning the started Intent lets tests check the extras the extension put on the
        // request.
        return request.intent;
    }

    /**
     * Starts a read-permission login (publish false) and answers it as a success for user "42"
     * with token "tok", public_profile granted, email declined, and the names that the login and
     * profile tests read back.
     */
    private Intent logIn(String... permissions) {
        call("LoginManager_login", permissions, false);
        return answer(Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok").putExtra("user_id", "42")
                .putExtra("granted_scopes", "public_profile").putExtra("denied_scopes", "email")
                .putExtra("first_name", "Ada").putExtra("last_name", "Lovelace").putExtra("name", "Ada Lovelace"));
    }

    private static String json(String singleQuoted) {
        // Lets tests write JSON with single quotes inside Java strings; every single quote becomes
        // a double quote, so values here cannot contain an apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    private List<String> appEvents() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEvents")) {
            // Keeps only the text after the first ": "; e.g. "x: tap valueToSum=null
            // parameters={}" gives "tap valueToSum=null parameters={}". A message without ": " has
            // indexOf -1, so substring(1) just drops its first character.
            messages.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return messages;
    }

    private void installMessenger() {
        // Registers "com.facebook.orca" with Robolectric's package manager, the package the
        // messenger tests expect the extension to find and to address its share to.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        messenger.applicationInfo = new ApplicationInfo();
        messenger.applicationInfo.packageName = messenger.packageName;
        shadowOf(activity.getPackageManager()).installPackage(messenger);
    }

    @Test
    public void isTestVersionShowsTheDemoDialog() {
        // Only the dialog's title and message are checked; the call's return value is ignored.
        call("isTestVersion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("DEMO ANE!", shadowOf(dialog).getTitle().toString());
        assertEquals("The library 'com.zalvolio.air.extensions.facebook' is not registered!", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void getHashKeyIsTheBase64Sha1OfTheSigningCertificate() throws Exception {
        // Any bytes serve as the certificate, since the expected value is computed from them
        // directly as Base64 of their SHA-1 digest.
        byte[] certificate = {0x30, (byte) 0x82, 0x01, 0x0a};
        // getInternalMutablePackageInfo edits the record the package manager answers from, so the
        // extension's signature lookup sees this certificate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        // trim() tolerates a trailing line break, which some Base64 encoders add, without failing
        // the comparison.
        assertEquals(expected, callString("getHashKey").trim());
    }

    @Test
    public void initDispatchesOnInit() {
        // start() already ran FacebookSdk_init, so exactly one event, onInit, is expected.
        assertEquals(Arrays.asList("onInit"), codes());
    }

    @Test
    public void loggingBehaviorsAreAddedQueriedRemovedAndCleared() {
        // Adding codes from 7 down to 0 makes insertion order the reverse of code order, so the
        // expected "[0,1,2,3,4,5,6,7]" shows the list comes back sorted by code, not in the order
        // added.
        for (int code = 7; code >= 0; code--) {
            call("FacebookSdk_addLoggingBehavior", code);
        }
        assertEquals("[0,1,2,3,4,5,6,7]", callString("FacebookSdk_getLoggingBehaviors"));
        call("FacebookSdk_removeLoggingBehavior", 3);
        assertEquals("[0,1,2,4,5,6,7]", callString("FacebookSdk_getLoggingBehaviors"));
        // Removed code 3 reads false while its neighbour 4 still reads true; after the clear
        // below, 4 reads false too.
        assertFalse(callBool("FacebookSdk_isLoggingBehaviorEnabled", 3));
        assertTrue(callBool("FacebookSdk_isLoggingBehaviorEnabled", 4));
        call("FacebookSdk_clearLoggingBehaviors");
        assertEquals("[]", callString("FacebookSdk_getLoggingBehaviors"));
        assertFalse(callBool("FacebookSdk_isLoggingBehaviorEnabled", 4));
    }

    @Test
    public void limitEventAndDataUsageGivesBackWhatWasSet() {
        // Setting true and then false checks that the getter follows each change rather than
        // answering a fixed value.
        call("FacebookSdk_setLimitEventAndDataUsage", true);
        assertTrue(callBool("FacebookSdk_getLimitEventAndDataUsage"));
        call("FacebookSdk_setLimitEventAndDataUsage", false);
        assertFalse(callBool("FacebookSdk_getLimitEventAndDataUsage"));
    }

    @Test
    public void appEventsAreSentWithTheirNamesValuesAndParameters() {
        // Worked cases for the log below: value 5.0 with a string parameter; value -1.0 and empty
        // parameters, logged as valueToSum=null and {}; a purchase, logged as fb_mobile_purchase
        // with fb_currency added; push opens with action "open", added as fb_push_action, and with
        // an empty action, which adds nothing; the registration ID, logged bare; number and
        // boolean parameters, logged as 12 and true.
        call("appEvents_logEvent", "level_up", 5.0, json("{'level':'3'}"));
        call("appEvents_logEvent", "tap", -1.0, "");
        call("appEvents_logPurchase", 9.99, "EUR", "{}");
        call("appEvents_logPushNotificationOpen", json("{'campaign':'c1'}"), "open");
        call("appEvents_logPushNotificationOpen", json("{'campaign':'c2'}"), "");
        call("appEvents_setPushNotificationsRegistrationId", "reg-1");
        call("appEvents_logEvent", "score", 1.0, json("{'points':12,'won':true}"));
        // The expected list must follow the calls' order exactly, since appEvents keeps log order.
        assertEquals(Arrays.asList(
                "level_up valueToSum=5.0 parameters={level=3}",
                "tap valueToSum=null parameters={}",
                "fb_mobile_purchase valueToSum=9.99 parameters={fb_currency=EUR}",
                "fb_mobile_push_opened valueToSum=null parameters={campaign=c1, fb_push_action=open}",
                "fb_mobile_push_opened valueToSum=null parameters={campaign=c2}",
                "reg-1",
                "score valueToSum=1.0 parameters={points=12, won=true}"), appEvents());
    }

    @Test
    public void explicitOnlyFlushBehaviorHoldsEventsUntilTheFlush() {
        // Flush code 0 is the starting value after the reset; code 1 holds events, which is why
        // nothing is logged until appEvents_flush.
        assertEquals(0, callInt("appEvents_getFlushBehavior"));
        call("appEvents_setFlushBehavior", 1);
        assertEquals(1, callInt("appEvents_getFlushBehavior"));
        call("appEvents_logEvent", "held", 1.0, "{}");
        assertEquals(0, appEvents().size());
        call("appEvents_flush");
        assertEquals(Arrays.asList("held valueToSum=1.0 parameters={}"), appEvents());
        call("appEvents_setFlushBehavior", 0);
        assertEquals(0, callInt("appEvents_getFlushBehavior"));
    }

    @Test
    public void userIdIsSetReadAndCleared() {
        // With no user ID set, the getter answers the empty string, both before setUserId and
        // after clearUserID.
        assertEquals("", callString("appEvents_getUserId"));
        call("appEvents_setUserId", "user-9");
        assertEquals("user-9", callString("appEvents_getUserId"));
        call("appEvents_clearUserID");
        assertEquals("", callString("appEvents_getUserId"));
    }

    @Test
    public void updateUserPropertiesNeedsAUserId() throws Exception {
        // Without a user ID the update is refused through onUpdateUserProperties with status -1
        // and a message naming the User ID; once an ID is set the same call gives {"status":0}.
        call("appEvents_updateUserProperties", json("{'city':'Oslo'}"));
        JSONObject failed = new JSONObject(level("onUpdateUserProperties"));
        assertEquals(-1, failed.getInt("status"));
        assertTrue(failed.getString("msg").contains("User ID"));
        call("appEvents_setUserId", "user-9");
        call("appEvents_updateUserProperties", json("{'city':'Oslo'}"));
        assertEquals("{\"status\":0}", level("onUpdateUserProperties"));
    }

    @Test
    public void loginAnsweredGivesOnLoginThenTheTrackersAndLogoutClearsTheToken() throws Exception {
        // The request Intent carries the permissions in the order asked under "permissions", and
        // publish false because logIn passes false.
        Intent request = logIn("public_profile", "email");
        assertEquals(Arrays.asList("public_profile", "email"), request.getStringArrayListExtra("permissions"));
        assertFalse(request.getBooleanExtra("publish", true));
        // One answered login adds onLogin, then a token tracker event, then a profile tracker
        // event, after the onInit from start().
        assertEquals(Arrays.asList("onInit", "onLogin", "onTokenTracker", "onProfileTracker"), codes());

        // The token echoes app id "app-1" from FacebookSdk_init and user "42", with granted and
        // denied permissions taken from granted_scopes and denied_scopes and the same split
        // repeated as recentlyGranted and recentlyDenied.
        JSONObject login = new JSONObject(level("onLogin"));
        assertEquals(0, login.getInt("status"));
        JSONObject token = login.getJSONObject("accessToken");
        assertEquals("app-1", token.getString("appId"));
        assertEquals("42", token.getString("userId"));
        assertEquals("[\"public_profile\"]", token.getJSONArray("grantedPermissions").toString());
        assertEquals("[\"email\"]", token.getJSONArray("deniedPermissions").toString());
        assertEquals("[\"public_profile\"]", login.getJSONArray("recentlyGranted").toString());
        assertEquals("[\"email\"]", login.getJSONArray("recentlyDenied").toString());
        assertEquals("tok", new JSONObject(callString("AccessToken_getCurrentAccessToken")).getString("token"));

        // After logout the current token reads as "{}" and the token tracker's latest event
        // reports that empty token.
        call("LoginManager_logout");
        assertEquals("{}", callString("AccessToken_getCurrentAccessToken"));
        assertEquals("{}", level("onTokenTracker"));
    }

    @Test
    public void loginCancelledOrFailedGivesStatusMinusOne() throws Exception {
        // Passing true for publish marks the request with publish true; answering RESULT_CANCELED
        // with no Intent gives onLogin with status -1 and msg onCancel.
        call("LoginManager_login", new String[]{"publish_actions"}, true);
        assertTrue(answer(Activity.RESULT_CANCELED, null).getBooleanExtra("publish", false));
        assertEquals("{\"status\":-1,\"msg\":\"onCancel\"}", level("onLogin"));

        // A result carrying error_message counts as an error: msg onError, err holding the message
        // text, and no current token afterwards.
        call("LoginManager_login", new String[]{"email"}, false);
        answer(Activity.RESULT_OK, new Intent().putExtra("error_message", "network down"));
        JSONObject error = new JSONObject(level("onLogin"));
        assertEquals("onError", error.getString("msg"));
        assertTrue(error.getString("err").contains("network down"));
        assertEquals("{}", callString("AccessToken_getCurrentAccessToken"));
    }

    @Test
    public void loginBehaviorAndDefaultAudienceCodesRoundTrip() {
        assertEquals(0, callInt("LoginManager_getLoginBehavior"));
        // Each loop counts down so its first set (5, or 3) differs from the starting value (0, or
        // 2), and every code from 0 to 5, or 0 to 3, must come back unchanged.
        for (int code = 5; code >= 0; code--) {
            call("LoginManager_setLoginBehavior", code);
            assertEquals(code, callInt("LoginManager_getLoginBehavior"));
        }
        assertEquals(2, callInt("LoginManager_getDefaultAudience"));
        for (int code = 3; code >= 0; code--) {
            call("LoginManager_setDefaultAudience", code);
            assertEquals(code, callInt("LoginManager_getDefaultAudience"));
        }
    }

    @Test
    public void accessTokenIsSetReadBackAndJudgedExpired() throws Exception {
        // expiration is one hour ahead in epoch milliseconds, so this token is live.
        long future = System.currentTimeMillis() + 3_600_000L;
        String token = json("{'deniedPermissions':[],'grantedPermissions':['email'],'expiredPermissions':['user_likes'],"
                + "'expiration':" + future + ",'lastRefresh':1000,'dataAccessExpirationDate':2000,'token':'t1','userId':'7','appId':'app-1'}");
        call("AccessToken_setCurrentAccessToken", token);
        // The expected text is the input with ,"source":2 put before its only closing brace, so
        // the read-back must keep the input's key order and add source last; the input's lists use
        // brackets, so it has no other "}".
        assertEquals(token.replace("}", ",\"source\":2}"), callString("AccessToken_getCurrentAccessToken"));

        // isTokenExpired judges the token passed in, not the current one: replacing the expiration
        // with 1000 ms after the epoch makes it expired, and an empty string also counts as
        // expired.
        assertFalse(callBool("AccessToken_isTokenExpired", token));
        assertTrue(callBool("AccessToken_isTokenExpired", token.replace(String.valueOf(future), "1000")));
        assertTrue(callBool("AccessToken_isTokenExpired", ""));
        // a token that lacks a key can't be read, and counts as expired
        assertTrue(callBool("AccessToken_isTokenExpired", json("{'token':'t1','appId':'app-1'}")));
    }

    @Test
    public void refreshGivesTheActiveTokenOrFails() throws Exception {
        // With no current token, refresh fails with status -1 in onTokenRefresh.
        assertFalse(callBool("AccessToken_isCurrentAccessTokenActive"));
        call("AccessToken_refreshCurrentAccessTokenAsync");
        assertEquals(-1, new JSONObject(level("onTokenRefresh")).getInt("status"));

        // A token holding just token, appId and userId is enough to be active; the refresh then
        // echoes it with a lastRefresh key added.
        call("AccessToken_setCurrentAccessToken", json("{'token':'t2','appId':'app-1','userId':'7'}"));
        assertTrue(callBool("AccessToken_isCurrentAccessTokenActive"));
        call("AccessToken_refreshCurrentAccessTokenAsync");
        JSONObject refreshed = new JSONObject(level("onTokenRefresh"));
        assertEquals(0, refreshed.getInt("status"));
        assertEquals("t2", refreshed.getJSONObject("accessToken").getString("token"));
        assertTrue(refreshed.getJSONObject("accessToken").has("lastRefresh"));
    }

    @Test
    public void currentProfileIsEmptyBeforeLoginAndFilledAfter() throws Exception {
        // Before any login the profile event is "{}".
        call("Profile_getCurrentProfile");
        assertEquals("{}", level("onProfile"));
        logIn("public_profile");
        call("Profile_getCurrentProfile");
        JSONObject profile = new JSONObject(level("onProfile"));
        assertEquals("42", profile.getString("id"));
        assertEquals("Ada", profile.getString("firstName"));
        assertEquals("Lovelace", profile.getString("lastName"));
        assertEquals("Ada Lovelace", profile.getString("name"));
        // The picture link is built from id 42 with width and height 300.
        assertEquals("https://graph.facebook.com/42/picture?width=300&height=300", profile.getString("picture"));
    }

    @Test
    public void messengerIsFoundOnceInstalled() {
        // Until installMessenger runs, the package manager knows no com.facebook.orca, so the
        // check must answer false.
        assertFalse(callBool("haveMessengerAppInstalled"));
        installMessenger();
        assertTrue(callBool("haveMessengerAppInstalled"));
    }

    @Test
    public void shareDialogCarriesTheLinkAndAnswersOnSharing() throws Exception {
        String link = json("{'contentUrl':'https://example.org/a','hashtag':'#ane','quote':'Look','placeId':'','pageId':'','ref':''}");
        // The second argument selects the dialog: 0 here for the share dialog, 1 in
        // messageDialogNeedsMessenger for the message dialog.
        call("shareModel_link", link, 0);
        // Answering with a post_id gives onSharing status 0; the request Intent carries the link
        // as href, plus quote and hashtag.
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals("https://example.org/a", request.getStringExtra("href"));
        assertEquals("Look", request.getStringExtra("quote"));
        assertEquals("#ane", request.getStringExtra("hashtag"));
        assertEquals("{\"status\":0}", level("onSharing"));

        // The same content with an ftp: link is refused at once with status -1 and err
        // "shareDialog cannot be shown!"; nothing is answered, since no screen is expected to
        // start.
        call("shareModel_link", link.replace("https:", "ftp:"), 0);
        JSONObject refused = new JSONObject(level("onSharing"));
        assertEquals(-1, refused.getInt("status"));
        assertEquals("shareDialog cannot be shown!", refused.getString("err"));
    }

    @Test
    public void messageDialogNeedsMessenger() throws Exception {
        String link = json("{'contentUrl':'https://example.org/b','hashtag':'','quote':'','placeId':'','pageId':'','ref':''}");
        // Without Messenger installed the message dialog is refused with err "MessageDialog cannot
        // be shown!".
        call("shareModel_link", link, 1);
        assertEquals("MessageDialog cannot be shown!", new JSONObject(level("onSharing")).getString("err"));

        installMessenger();
        call("shareModel_link", link, 1);
        // With Messenger installed the share goes out as a plain started activity, not one for a
        // result, addressed to com.facebook.orca with the link as EXTRA_TEXT.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.orca", started.getPackage());
        assertEquals("https://example.org/b", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gameRequestCarriesTheContentAndAnswersWithTheRequest() throws Exception {
        // actionType 2 and filters 1 are codes the request Intent is expected to carry as "ASKFOR"
        // and "APP_USERS".
        String content = json("{'actionType':2,'filters':1,'data':'d1','message':'Play!','objectID':'',"
                + "'recipients':['11','12'],'recipientSuggestions':[],'title':'Invite'}");
        call("gameRequest_dialog", content);
        // The answer's request and to extras come back in onGameRequestDialog as requestId and
        // requestRecipients.
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("11", "12"))));
        assertEquals("Play!", request.getStringExtra("message"));
        assertEquals(Arrays.asList("11", "12"), request.getStringArrayListExtra("to"));
        assertEquals("Invite", request.getStringExtra("title"));
        assertEquals("d1", request.getStringExtra("data"));
        assertEquals("ASKFOR", request.getStringExtra("action_type"));
        assertEquals("APP_USERS", request.getStringExtra("filters"));
        assertEquals("{\"status\":0,\"result\":{\"requestId\":\"r1\",\"requestRecipients\":[\"11\",\"12\"]}}",
                level("onGameRequestDialog"));

        // A second request answered with RESULT_CANCELED gives status -1 with msg onCancel.
        call("gameRequest_dialog", content);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("{\"status\":-1,\"msg\":\"onCancel\"}", level("onGameRequestDialog"));
    }

    @Test
    public void trackersStopWhenDestroyedAndStartWhenResumed() {
        // A second context whose functions are fetched but which never runs init, followed by a
        // RESUMED change, must pass without throwing.
        FREContext beforeInit = new MyExtension().createContext("");
        beforeInit.getFunctions();
        wrapper.onActivityStateChanged(ActivityState.RESUMED);
        // Sets MyExtension.AS3_CONTEXT back to the test's context, so the status events below
        // reach the context that codes() and level() read.
        MyExtension.AS3_CONTEXT = context;

        // After DESTROYED, setting a new current token must produce no onTokenTracker event.
        wrapper.onActivityStateChanged(ActivityState.DESTROYED);
        call("AccessToken_setCurrentAccessToken", json("{'token':'t3','appId':'app-1','userId':'7'}"));
        assertFalse(codes().contains("onTokenTracker"));

        // After RESUMED the tracker reports changes again, and its latest event contains the new
        // token t4.
        wrapper.onActivityStateChanged(ActivityState.RESUMED);
        call("AccessToken_setCurrentAccessToken", json("{'token':'t4','appId':'app-1','userId':'7'}"));
        assertTrue(level("onTokenTracker").contains("t4"));
    }

    @Test
    public void conversionsGiveNullForAWrongTypedArgument() {
        // Each read as the wrong type gives null rather than throwing, while an int read as a
        // Double widens to 5.0.
        assertNull(Conversions.AirToJava_String(FREObject.newObject(5)));
        assertNull(Conversions.AirToJava_Integer(FREObject.newObject("5")));
        assertNull(Conversions.AirToJava_Boolean(FREObject.newObject(1)));
        assertNull(Conversions.AirToJava_Array_Type_String(FREObject.newObject("a,b")));
        assertEquals(Double.valueOf(5), Conversions.AirToJava_Double(FREObject.newObject(5)));
    }
}
