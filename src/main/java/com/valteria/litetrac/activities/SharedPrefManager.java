/*
 * Stores the device token in a private preferences file of its own, reached through one lazily
 * created instance bound to the application context. saveDeviceToken writes the single token key
 * and getDeviceToken reads it back.
 */
package com.valteria.litetrac.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the FCM token apart from the default preferences, which logout clears.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "fcm_token_prefs";
    private static final String TAG_TOKEN = "token";

    private static SharedPrefManager mInstance;
    private final Context mContext;

    private SharedPrefManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Each save overwrites the one key, so only the latest token survives, and apply writes it to
     * disk in the background.
     */
    public void saveDeviceToken(String token) {
        prefs().edit().putString(TAG_TOKEN, token).apply();
    }

    public String getDeviceToken() {
        // Null until a token has been saved.
        return prefs().getString(TAG_TOKEN, null);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }
}
