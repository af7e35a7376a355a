/*
 * Robolectric tests that drive Main2Activity and ThemeViewActivity through theme download, retry,
 * selection and preview, against ThemeServer serving files from stubs/themes. Each test clicks
 * views by id and polls with Host.waitFor until background work lands. It then checks the action
 * button's drawable, the files under getFilesDir() and the PrefLoader values. The server field
 * holds whichever server a test started, so stopServer can free the fixed port after every test.
 */
package belrozo.photocallerscreen;

import static belrozo.photocallerscreen.Host.drawableOf;
import static belrozo.photocallerscreen.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import belrozo.photocallerscreen.Data.Theme;
import belrozo.photocallerscreen.Utilities.FileUtility;
import belrozo.photocallerscreen.Utilities.PrefLoader;
import belrozo.photocallerscreen.activity.Main2Activity;
import belrozo.photocallerscreen.activity.ThemeViewActivity;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // The field is null when a test started no server, as in the selection and stored-theme
        // tests. Stopping it frees port 8089 for the next test's bind.
        if (server != null)
            server.stop(0);
    }

    private void startServer() throws IOException {
        // The path is relative, so the tests must run from the project root. Under this root each
        // theme's files sit in a folder named by its id.
        server = ThemeServer.start(new File("stubs/themes"));
    }

    @Test
    public void downloadSavesThemeAndLastsAcrossStarts() throws IOException {
        startServer();
        Main2Activity main = Host.mainScreen().get();
        // After Next, row r1 holds theme 4, as the waits on Theme.getTheme(4) show. Without Next,
        // r1 and r2 hold themes 0 and 1.
        main.findViewById(R.id.Next).performClick();
        View action = main.r1.findViewById(R.id.action);
        action.performClick();
        // This is checked right after the click, before any wait: while the download runs, the
        // progress bar takes the action button's place.
        assertEquals(View.VISIBLE, main.r1.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, action.getVisibility());
        waitFor(() -> Theme.getTheme(4).downloaded);
        assertEquals(R.drawable.ic_done, drawableOf(action));
        assertTrue(new File(main.getFilesDir(), "4/bg.gif").length() > 0);
        assertTrue(new File(main.getFilesDir(), "4/bg.jpg").length() > 0);

        // A second Host.mainScreen() stands for a fresh start. Theme 4 must still read as
        // downloaded, while theme 5, never fetched, must not.
        Host.mainScreen();
        assertTrue(Theme.getTheme(4).downloaded);
        assertFalse(Theme.getTheme(5).downloaded);
    }

    @Test
    public void failedDownloadOrErrorPageShowsDownloadAgainAndCanBeRetried() throws IOException {
        // No server is running yet, so the first download fails and the button comes back as
        // ic_download.
        Main2Activity main = Host.mainScreen().get();
        main.findViewById(R.id.Next).performClick();
        View action = main.r1.findViewById(R.id.action);
        action.performClick();
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_download, drawableOf(action));
        assertFalse(Theme.getTheme(4).downloaded);

        // Rooted at stubs/themes/4, this server looks the app's 4/bg.jpg request up one folder too
        // deep and answers with its 404 text page. The check below then proves that an error body
        // is not saved as the image.
        server = ThemeServer.start(new File("stubs/themes/4"));
        action.performClick();
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_download, drawableOf(action));
        assertFalse(new File(main.getFilesDir(), "4/bg.jpg").exists());
        // It must stop before startServer, because both bind the same fixed port.
        server.stop(0);

        startServer();
        action.performClick();
        waitFor(() -> Theme.getTheme(4).downloaded);
        assertEquals(R.drawable.ic_done, drawableOf(action));
    }

    @Test
    public void selectingDownloadedThemeReleasesThePreviousOne() {
        Main2Activity main = Host.mainScreen().get();
        View first = main.r1.findViewById(R.id.action);
        first.performClick();
        waitFor(() -> Theme.getTheme(0).downloaded);
        View second = main.r2.findViewById(R.id.action);
        second.performClick();
        waitFor(() -> Theme.getTheme(1).downloaded);

        // Clicking the action of a theme that is already downloaded selects it. ic_done2 marks the
        // selected theme, and the one selected before falls back to ic_done.
        first.performClick();
        assertEquals(R.drawable.ic_done2, drawableOf(first));
        second.performClick();
        assertEquals(R.drawable.ic_done2, drawableOf(second));
        assertEquals(R.drawable.ic_done, drawableOf(first));
        assertEquals(1, PrefLoader.LoadPref("Theme", main));

        main = Host.mainScreen().get();
        assertEquals(1, PrefLoader.LoadPref("Theme", main));
        assertEquals(R.drawable.ic_done2, drawableOf(main.r2.findViewById(R.id.action)));
    }

    @Test
    public void previewDownloadsGifAndAppliesTheme() throws IOException {
        startServer();
        ActivityController<Main2Activity> controller = Host.mainScreen();
        Main2Activity main = controller.get();
        main.findViewById(R.id.Next).performClick();
        // Tapping the row's background starts the preview for a result. Robolectric does not
        // launch it, so the test builds ThemeViewActivity itself from the captured intent.
        main.r1.findViewById(R.id.bg).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ThemeViewActivity view = Robolectric.buildActivity(ThemeViewActivity.class, intent).setup().get();
        ImageView bg = view.findViewById(R.id.bg);
        GifImageView gif = view.findViewById(R.id.gif_viewer);
        // The preview downloads theme 4 itself. It ends with a GifDrawable in gif_viewer, a still
        // image in bg and the progress bar at 100.
        waitFor(() -> gif.getDrawable() instanceof GifDrawable && bg.getDrawable() != null);
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.progress)).getProgress());
        assertTrue(Theme.getTheme(4).downloaded);

        view.apply.performClick();
        assertEquals("CURRENT THEME", view.apply.getText().toString().trim());
        assertEquals("Theme Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(4, PrefLoader.LoadPref("Theme", view));
        assertEquals(1, PrefLoader.LoadPref("enabled", view));
        view.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        assertTrue(view.isFinishing());
        // Pausing and resuming Main2Activity makes r1 show theme 4 as downloaded.
        controller.pause().resume();
        assertEquals(R.drawable.ic_done, drawableOf(main.r1.findViewById(R.id.action)));

        view = Robolectric.buildActivity(ThemeViewActivity.class, intent).setup().get();
        assertEquals("CURRENT THEME", view.apply.getText().toString().trim());
    }

    @Test
    public void downloadedThemeShowsFromStorageAndTogglesButtons() throws IOException {
        // This seeds theme 5's files straight into app storage, so no server is needed and the
        // preview must load them from disk.
        for (String name : new String[]{"bg.jpg", "bg.gif"}) {
            Files.copy(new File("stubs/themes/5/" + name).toPath(),
                    FileUtility.getFileToWrite("5", name, RuntimeEnvironment.getApplication()).toPath());
        }
        Main2Activity main = Host.mainScreen().get();
        Intent intent = new Intent(main, ThemeViewActivity.class).putExtra("id", 5);
        ActivityController<ThemeViewActivity> controller = Robolectric.buildActivity(ThemeViewActivity.class, intent).setup();
        ThemeViewActivity view = controller.get();
        ImageView bg = view.findViewById(R.id.bg);
        GifImageView gif = view.findViewById(R.id.gif_viewer);
        // The still image is set during setup itself, while the gif and the button layout need
        // waitFor. apply's top lying above bg's height means the buttons show over the image.
        assertTrue(bg.getDrawable() != null);
        waitFor(() -> gif.getDrawable() instanceof GifDrawable && view.apply.getY() < bg.getHeight());

        // Each tap on the background toggles the buttons: first down to or below bg's bottom edge,
        // then back up.
        bg.performClick();
        waitFor(() -> view.apply.getY() >= bg.getHeight());
        bg.performClick();
        waitFor(() -> view.apply.getY() < bg.getHeight());

        View on = view.findViewById(R.id.on);
        // After destroy, the on view's rotation must not change over a second of main-looper time,
        // so any rotation animation has to stop with the activity.
        controller.pause().stop().destroy();
        float rotation = on.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(rotation, on.getRotation(), 0);
    }
}
