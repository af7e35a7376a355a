/*
 * Lets tests reach the main screen along the real launch path and wait for asynchronous work.
 * mainScreen grants permissions, runs the splash through its 4 s delay and builds Main2Activity
 * from the intent the splash started. waitFor then advances the looper until a condition holds.
 */
package belrozo.photocallerscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import belrozo.photocallerscreen.activity.Main2Activity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** What the tests share: the main screen as the splash opens it, waiting on the host. */
public class Host {
    /** Lets the main looper and Ion's threads run until done holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier done) {
        // The 20 s limit is wall-clock time, not the looper clock that idleFor advances.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock on by 50 ms and then sleeps 10 ms of real time, so
            // background threads can finish and post their results back.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The main screen as the splash opens it, with Dexter's permissions already granted. Frames
     * come with the clock, as on a device, so that endless animations end each idle.
     */
    public static ActivityController<Main2Activity> mainScreen() {
        ShadowChoreographer.setPaused(true);
        // With these three granted beforehand, Main2Activity goes ahead without starting Dexter's
        // permission screen, which it otherwise opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // The splash starts the main screen after 4 s, so idling exactly that long makes
        // getNextStartedActivity return its intent.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        return Robolectric.buildActivity(Main2Activity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    public static int drawableOf(View view) {
        // Gives the resource id the ImageView's drawable was made from; a view that isn't an
        // ImageView throws ClassCastException.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
