package com.fentenia.sharedprefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide access to the app's one preference file. Keys are the strings in SPreferenceKey or
 * written at the call sites; a key never written reads as "", false or 0.
 */
public class SharedPreferenceWriter {

    private static final String PREFERENCE_FILE = "fentenia_preferences";
    private static SharedPreferenceWriter instance;
    private final Context application;
    private final SharedPreferences preferences;

    private SharedPreferenceWriter(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The instance of the running application (a new application, as in a test host, gets a new one).
     */
    public static synchronized SharedPreferenceWriter getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new SharedPreferenceWriter(application);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void writeStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void writeBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void writeIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void writeLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
