/*
 * Wraps the default SharedPreferences, the same file TinyDB uses, storing every value as a string
 * that LoadPref parses back, so SavePref("Theme", "12") later reads as 12.
 */
package belrozo.photocallerscreen.Utilities;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Saves settings such as "Theme" and "enabled" as strings and reads them back as numbers.
 */
public class PrefLoader {

    public static void SavePref(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The stored value as an int, or 0 when none is stored.
     */
    public static int LoadPref(String key, Context context) {
        // A stored value that isn't a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0"));
    }
}
