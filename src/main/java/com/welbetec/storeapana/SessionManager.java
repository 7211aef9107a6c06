/*
 * Keeps the login flag and six user fields in a private SharedPreferences file. createLoginSession
 * writes them all in one apply, and getUserDetails reads them back into a new map on each call.
 */
package com.welbetec.storeapana;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the logged-in user in SharedPreferences, so the session outlives the screens.
 */
public class SessionManager {
    private static final String PREF_NAME = "StoreApanaSession";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    /**
     * The order must match the values array in createLoginSession; getUserDetails returns "" for
     * any key never written, such as profile_id before login.
     */
    private static final String[] KEYS = {"uid", "profile_id", "first_name", "last_name", "mobile", "email"};

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String uid, String profileId, String firstName, String lastName, String mobile, String email) {
        String[] values = {uid, profileId, firstName, lastName, mobile, email};
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], values[i]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public boolean isLoggedIn() {
        // Nothing in this class sets the flag back to false.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            user.put(key, pref.getString(key, ""));
        }
        return user;
    }
}
