/*
 * Reads and writes a single long in a private preferences file of its own, separate from the
 * default file that PrefLoader and TinyDB share.
 */
package belrozo.photocallerscreen.Utilities;

import android.content.Context;

/**
 * Keeps the time, in seconds, of the last counted click on a theme.
 */
public class SharedPreference {
    private static final String PREFS_NAME = "clicks";
    private static final String CLICK_TIME = "clickTime";

    public long getClickTime(Context context) {
        // Returns 0 when no time has been saved yet.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(CLICK_TIME, 0);
    }

    public void saveClickTime(Context context, long time) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(CLICK_TIME, time).apply();
    }
}
