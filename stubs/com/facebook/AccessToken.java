// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// an access token, and the current one, whose changes go to the tracking AccessTokenTrackers.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Set<String> expiredPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;
    private final Date dataAccessExpirationTime;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    /**
     * Unlike the SDK, whose constructor rejects a null or empty token, application id or user id,
     * this stub stores whatever it is given.
     */
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Collection<String> expiredPermissions,
                       AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime,
                       Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = toSet(permissions);
        this.declinedPermissions = toSet(declinedPermissions);
        this.expiredPermissions = toSet(expiredPermissions);
        this.source = accessTokenSource;
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    private static Set<String> toSet(Collection<String> values) {
        return values == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.currentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    public static boolean isCurrentAccessTokenActive() {
        return currentAccessToken != null && !currentAccessToken.isExpired();
    }

    /**
     * Unlike the SDK, which asks Facebook's servers for a new token and calls back later, this
     * stub copies the current token with only the last-refresh time changed, and calls back before
     * returning.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken current = currentAccessToken;
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        AccessToken refreshed = new AccessToken(current.token, current.applicationId, current.userId, current.permissions,
                current.declinedPermissions, current.expiredPermissions, current.source, current.expires, new Date(),
                current.dataAccessExpirationTime);
        setCurrentAccessToken(refreshed);
        callback.OnTokenRefreshed(refreshed);
    }

    /** A token with no expiry never expires. */
    public boolean isExpired() {
        return expires != null && !new Date().before(expires);
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public Set<String> getExpiredPermissions() {
        return expiredPermissions;
    }

    public AccessTokenSource getSource() {
        return source;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public Date getDataAccessExpirationTime() {
        return dataAccessExpirationTime;
    }
}
