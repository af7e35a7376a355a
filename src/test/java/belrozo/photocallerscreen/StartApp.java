/*
 * Walks the launch path by hand rather than through Host, so it can print the splash's frame count
 * before the main screen exists. It then prints each page's visible theme titles along with the
 * grid's item count.
 */
package belrozo.photocallerscreen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;

import belrozo.photocallerscreen.activity.Main2Activity;
import belrozo.photocallerscreen.util.Utils;

/**
 * Starts the app on its host, as the launcher does: the splash, then after 4 s the main screen,
 * paged to its end and back; it prints what each screen shows. Run it with
 * mvn -B test -Dtest=StartApp (the README says so); the test runs leave it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // With the choreographer paused, frames follow the looper clock, so endless animations on
        // these screens stop at each idle instead of running on.
        ShadowChoreographer.setPaused(true);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        System.out.println("Splash shows; frames: " + Utils.arrayList.size());
        // The splash opens the main screen after 4 s of looper time, and idling that long makes
        // its intent available.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        System.out.println("Splash finished: " + splash.isFinishing() + "; main screen shows "
                + main.getString(R.string.app_name));
        print(main);
        // Next stays enabled until the last page, so every page prints once; with 26 themes at 4
        // per page, that is pages 1 to 7.
        while (main.findViewById(R.id.Next).isEnabled()) {
            main.findViewById(R.id.Next).performClick();
            print(main);
        }
        // Back pages to the start without printing, so the final print shows page 1 again.
        while (main.findViewById(R.id.back).isEnabled()) {
            main.findViewById(R.id.back).performClick();
        }
        print(main);
    }

    private static void print(Main2Activity main) {
        // currentPage counts from 0, so 1 is added for the printed page number.
        StringBuilder page = new StringBuilder("Page " + (main.currentPage + 1) + ":");
        for (RelativeLayout slot : new RelativeLayout[]{main.r1, main.r2, main.r3, main.r4}) {
            // Slots past the last theme are hidden, so the last page lists only Theme 24 and Theme
            // 25.
            if (slot.getVisibility() == View.VISIBLE)
                page.append(" [").append(((TextView) slot.findViewById(R.id.title)).getText()).append("]");
        }
        System.out.println(page + "  frames in the grid: " + Main2Activity.frameAdapter.getItemCount());
    }
}
