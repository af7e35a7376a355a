package belrozo.photocallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import belrozo.photocallerscreen.activity.Main2Activity;
import belrozo.photocallerscreen.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashFillsFramesAndOpensMainScreen() {
        Utils.arrayList.clear();
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals(12, Utils.arrayList.size());
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
    }
}
