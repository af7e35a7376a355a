/*
 * Copies the display size into static fields, which read 0 by 0 until Init has run with an
 * activity.
 */
package belrozo.photocallerscreen.Utilities;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once by Init.
 */
public class ScreenUtility {
    public static int width;
    public static int height;

    public static void Init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
