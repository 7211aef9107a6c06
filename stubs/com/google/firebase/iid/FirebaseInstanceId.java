/*
 * Stand-in for Firebase's FirebaseInstanceId (the push service can't be had here): the push
 * token is an id made once per install and kept in the app's own preferences.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        SharedPreferences pref = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (!pref.contains("token")) {
            pref.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
        return pref.getString("token", "");
    }
}
