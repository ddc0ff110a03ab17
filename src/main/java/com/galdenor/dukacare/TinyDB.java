package com.galdenor.dukacare;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored data outside the retailer's sign-in details (those live in PrefManager).
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Removes everything stored here. */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
