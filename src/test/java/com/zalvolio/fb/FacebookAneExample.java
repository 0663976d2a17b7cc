/*
 * Plays one host session end to end and prints it: it shows the demo dialog, initialises the SDK,
 * starts a login for public_profile and email, answers the login screen through the wrapper as a
 * grant of public_profile only, and finally reads the current token. Every call prints the job
 * name with its answer, followed by any status events not printed yet.
 */
package com.zalvolio.fb;

import android.app.Activity;
import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.CallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as an AIR app plays it: starts the extension, calls "command" and prints what comes back.
 * Run it with: mvn -q test -Dtest=FacebookAneExample
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAneExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.CreateAndroidActivityWrapper(activity);
        FREContext context = new MyExtension().createContext("");
        FREFunction command = context.getFunctions().get("command");

        call(context, command, "isTestVersion");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("dialog: " + dialog.getTitle() + " " + dialog.getMessage());

        call(context, command, "FacebookSdk_init", FREObject.newObject("1234567890"));

        FREArray permissions = FREArray.newArray(2);
        permissions.setObjectAt(0, FREObject.newObject("public_profile"));
        permissions.setObjectAt(1, FREObject.newObject("email"));
        call(context, command, "LoginManager_login", permissions, FREObject.newObject(false));

        // the person at Facebook's login screen grants public_profile and declines email
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("login screen asked for " + request.getStringArrayListExtra("permissions"));
        // The result is routed with request code CallbackManager.LOGIN rather than the code of the
        // recorded request.
        wrapper.onActivityResult(CallbackManager.LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "EAAB-example-token")
                .putExtra("user_id", "10001")
                .putExtra("granted_scopes", "public_profile")
                .putExtra("denied_scopes", "email")
                .putExtra("first_name", "Ada")
                .putExtra("last_name", "Lovelace")
                .putExtra("name", "Ada Lovelace"));
        // printEvents does not run the main looper itself, so queued work is drained here first.
        shadowOf(activity.getMainLooper()).idle();
        printEvents(context);

        call(context, command, "AccessToken_getCurrentAccessToken");
    }

    /**
     * Count of status events already printed; printEvents starts from this index, so each event is
     * printed once.
     */
    private int printed;

    private void call(FREContext context, FREFunction command, String name, FREObject... args) throws Exception {
        FREObject[] all = new FREObject[args.length + 1];
        all[0] = FREObject.newObject(name);
        System.arraycopy(args, 0, all, 1, args.length);
        FREObject answer = command.call(context, all);
        // getAsString throws FRETypeMismatchException for an answer that is not a String, which is
        // why call declares throws Exception; a null answer prints as empty.
        System.out.println(name + " -> " + (answer == null ? "" : answer.getAsString()));
        printEvents(context);
    }

    private void printEvents(FREContext context) {
        for (String[] event : context.getStatusEvents().subList(printed, context.getStatusEvents().size())) {
            System.out.println("  status event " + event[0] + " " + event[1]);
        }
        printed = context.getStatusEvents().size();
    }
}
