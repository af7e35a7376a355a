/*
 * Static, so the list outlives any one activity and each screen reading it sees what the others
 * changed.
 */
package belrozo.photocallerscreen.util;

import java.util.ArrayList;

/**
 * Holds the frame URIs that the frames grid shows: SplashScreen fills it, Main2Activity and
 * FrameAdapter add to it and remove from it.
 */
public class Utils {
    public static ArrayList<String> arrayList = new ArrayList<>();
}
