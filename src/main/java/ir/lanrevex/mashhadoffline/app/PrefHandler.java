package ir.lanrevex.mashhadoffline.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the SharedPreferences named Constantss.KEY_APP_PREFERENCES_NAME.
 * Usable once Application.onCreate has run.
 */
public class PrefHandler {

    private static PrefHandler instance;
    private final SharedPreferences preferences;

    private PrefHandler(Context context) {
        preferences = context.getSharedPreferences(Constantss.KEY_APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefHandler getInstance() {
        if (instance == null)
            instance = new PrefHandler(Application.applicationContext);
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
