/*
 * Reads and writes the app's default shared preferences through the Application that Touch holds,
 * so it works only after Touch.onCreate has run.
 */
package com.fa.messenger.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fa.messenger.Touch;

public class PrefUtils {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Touch.getContext());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() saves in the background and returns at once. Readers in the same process see the
        // new value straight away.
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }
}
