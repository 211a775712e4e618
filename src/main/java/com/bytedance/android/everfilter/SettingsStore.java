/*
 * Wraps the private "settings" shared-preferences file for string reads and writes; getInstance
 * returns a new wrapper on each call.
 */
package com.bytedance.android.everfilter;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsStore {
    private SharedPreferences preferences;

    private SettingsStore() {
        if (preferences == null) {
            preferences = App.getInstance().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        }
    }

    public static SettingsStore getInstance() {
        return new SettingsStore();
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public final String getString(String key) {
        // A missing key reads as the empty string.
        return preferences.getString(key, "");
    }
}
