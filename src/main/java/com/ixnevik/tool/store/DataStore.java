/*
 * Wraps one private SharedPreferences file named kkhere behind a lazily built, process-wide
 * singleton. Reads go straight to the preferences, while writes hand back the raw Editor, which
 * callers must apply or commit themselves.
 */
package com.ixnevik.tool.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnevik.KkHereApplication;

/**
 * The app's key-value store, one SharedPreferences file.
 */
public class DataStore {

    /**
     * AppHarness sets this field back to null by reflection after each test, so its name must stay
     * as it is.
     */
    private static DataStore instance;

    private final SharedPreferences preferences;

    private DataStore(Context context) {
        preferences = context.getSharedPreferences("kkhere", Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that concurrent first calls build only one instance, always
     * from the application context.
     */
    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore(KkHereApplication.getInstance());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
