// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// a login starts Facebook's login screen for result on the given Activity, with the permissions asked
// and whether publishing was asked; its answer, handed back through CallbackManager, makes the current
// AccessToken and Profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    private static final String ACTION = "com.facebook.LOGIN";

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private Set<String> askedPermissions = Collections.emptySet();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(CallbackManager.LOGIN, callback, this::loggedIn);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.register(CallbackManager.LOGIN, null, null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    /**
     * Unlike the SDK, which throws a FacebookException when a read login asks for a publish
     * permission or a publish login asks for a read one, this stub passes any permissions on.
     */
    private void logIn(Activity activity, Collection<String> permissions, boolean isPublish) {
        askedPermissions = new LinkedHashSet<>(permissions);
        Intent intent = new Intent(ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(askedPermissions))
                .putExtra("publish", isPublish);
        activity.startActivityForResult(intent, CallbackManager.LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private LoginResult loggedIn(Intent data) {
        List<String> granted = scopes(data.getStringExtra("granted_scopes"));
        Date expires = data.hasExtra("expires_in")
                ? new Date(System.currentTimeMillis() + 1000L * Long.parseLong(String.valueOf(data.getExtras().get("expires_in"))))
                : null;
        String userId = data.getStringExtra("user_id");
        AccessToken token = new AccessToken(data.getStringExtra("access_token"), FacebookSdk.getApplicationId(), userId,
                granted, scopes(data.getStringExtra("denied_scopes")), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                expires, new Date(), null);
        String link = data.getStringExtra("link");
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("first_name"), data.getStringExtra("middle_name"),
                data.getStringExtra("last_name"), data.getStringExtra("name"), link == null ? null : Uri.parse(link)));

        Set<String> recentlyGranted = new LinkedHashSet<>(askedPermissions);
        recentlyGranted.retainAll(granted);
        Set<String> recentlyDenied = new LinkedHashSet<>(askedPermissions);
        recentlyDenied.removeAll(granted);
        return new LoginResult(token, recentlyGranted, recentlyDenied);
    }

    private static List<String> scopes(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty()
                ? Collections.<String>emptyList()
                : Arrays.asList(commaSeparated.split(","));
    }
}
