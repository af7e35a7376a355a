/*
 * Checks the launch: the splash filling the 12 built-in frames and handing over at exactly 4 s,
 * the main screen's paging of themes four to a page, and its Dexter permission request when
 * nothing is granted. It also checks the two-column frame grid and the plain MainActivity layout.
 */
package belrozo.photocallerscreen;

import static belrozo.photocallerscreen.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import belrozo.photocallerscreen.activity.Main2Activity;
import belrozo.photocallerscreen.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashFillsFramesAndOpensMainScreen() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals(12, Utils.arrayList.size());
        // The frames are this app's drawable resources in order, so index 11 is call_screen12.
        assertEquals("android.resource://belrozo.photocallerscreen/drawable/call_screen12", Utils.arrayList.get(11));
        // At 3.9 s of looper time the splash is still up; 100 ms later, at 4 s, it has started
        // Main2Activity and finished.
        shadowOf(Looper.getMainLooper()).idleFor(3900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static String title(RelativeLayout slot) {
        return ((TextView) slot.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void themePagesShowFourThemesAndPageToBothEnds() {
        Main2Activity main = Host.mainScreen().get();
        // Page 0 shows ids 0 to 3 in slots r1 to r4.
        assertEquals(Arrays.asList("Theme 0", "Theme 1", "Theme 2", "Theme 3"),
                Arrays.asList(title(main.r1), title(main.r2), title(main.r3), title(main.r4)));
        ImageView bg = main.r1.findViewById(R.id.bg);
        // The first slot's background, theme 0 from the assets, is drawn once into a 10 by 10
        // bitmap and then waited on until an image is set.
        bg.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        waitFor(() -> bg.getDrawable() != null);
        View back = main.findViewById(R.id.back);
        View next = main.findViewById(R.id.Next);
        assertFalse(back.isEnabled());

        // Six clicks reach page 6 of pages 0 to 6: themes 24 and 25 fill r1 and r2, r3 is hidden
        // and Next is disabled.
        for (int page = 1; page <= 6; page++) {
            next.performClick();
        }
        assertEquals("Theme 24", title(main.r1));
        assertEquals("Theme 25", title(main.r2));
        assertEquals(View.INVISIBLE, main.r3.getVisibility());
        assertFalse(next.isEnabled());
        // Clicking the disabled Next changes nothing.
        next.performClick();
        assertEquals("Theme 24", title(main.r1));

        // Six clicks on Back return to page 0, where Back is disabled again and Next is enabled.
        for (int page = 5; page >= 0; page--) {
            back.performClick();
        }
        assertEquals("Theme 0", title(main.r1));
        assertFalse(back.isEnabled());
        assertTrue(next.isEnabled());
    }

    @Test
    public void mainScreenAsksDexterForCallPermissions() {
        // Empties the static frame list left by earlier tests, since this screen is built directly
        // without the splash.
        Utils.arrayList.clear();
        // No permissions are granted here, unlike in Host.mainScreen, so the screen starts
        // Dexter's activity.
        Main2Activity main = Robolectric.setupActivity(Main2Activity.class);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // new int[3] holds three zeros, the value of PERMISSION_GRANTED, so all three requests are
        // answered as granted.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
    }

    @Test
    public void frameGridShowsEveryFrameInTwoColumns() {
        Main2Activity main = Host.mainScreen().get();
        RecyclerView grid = main.findViewById(R.id.mRecyclerView_Screens);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // All 12 frames get laid out, and the image of the last one has been loaded.
        waitFor(() -> grid.getChildCount() == 12);
        ImageView last = grid.getChildAt(11).findViewById(R.id.img_item);
        assertTrue(last.getDrawable() != null);
    }

    @Test
    public void plainMainActivityShowsItsLayout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // MainActivity's layout root, under the content view, is a RelativeLayout.
        assertTrue(content.getChildAt(0) instanceof RelativeLayout);
    }
}
