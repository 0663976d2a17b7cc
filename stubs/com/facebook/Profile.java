// Stand-in for Facebook's Android SDK, whose services can't be reached here:
// a person's public profile, and the current one, whose changes go to the tracking ProfileTrackers.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (oldProfile != profile) {
            ProfileTracker.currentProfileChanged(oldProfile, profile);
        }
    }

    /** The Graph picture of this id at that size. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
