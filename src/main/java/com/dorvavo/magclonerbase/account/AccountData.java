/*
 * Keeps the account's GUID and e-mail in SharedPreferences under two keys and builds a new
 * UserDetails from them on each call. An anonymous user has a GUID but no e-mail. setUser stores
 * both values and logout removes both, after which the next getUserDetails makes a fresh random
 * GUID.
 */
package com.dorvavo.magclonerbase.account;

import android.content.SharedPreferences;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The signed-in account, kept in the default preferences; with no e-mail stored the user is anonymous. */
@Singleton
public class AccountData {

    private static final String KEY_GUID = "account_user_guid";
    private static final String KEY_EMAIL = "account_email";

    private final SharedPreferences preferences;

    @Inject
    public AccountData(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A snapshot: later setUser or logout calls do not change an instance already handed out.
     */
    public static class UserDetails {
        private final String userGuid;
        private final String email;

        public UserDetails(String userGuid, String email) {
            this.userGuid = userGuid;
            this.email = email;
        }

        public String getUserGuid() {
            return userGuid;
        }

        public String getEmail() {
            return email;
        }
    }

    /** An anonymous user gets a random GUID, kept until a login replaces it. */
    public UserDetails getUserDetails() {
        String guid = preferences.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so an immediate second call reads the same GUID.
            preferences.edit().putString(KEY_GUID, guid).apply();
        }
        // The e-mail is null for an anonymous user.
        return new UserDetails(guid, preferences.getString(KEY_EMAIL, null));
    }

    public boolean isUserAnon() {
        // Only the e-mail decides: a stored GUID on its own still counts as anonymous.
        return preferences.getString(KEY_EMAIL, null) == null;
    }

    public boolean shouldShowLoginOption() {
        return isUserAnon();
    }

    public void setUser(String userGuid, String email) {
        // Both keys go into one edit, so they change together.
        preferences.edit().putString(KEY_GUID, userGuid).putString(KEY_EMAIL, email).apply();
    }

    public void logout() {
        preferences.edit().remove(KEY_GUID).remove(KEY_EMAIL).apply();
    }
}
