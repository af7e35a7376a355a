/*
 * Drives the main screen's controls, the frame preview, the settings screen and call answering
 * through Robolectric, checking both what each screen shows and what it stores in preferences.
 * Most tests start from Host.mainScreen, so the splash has filled the frame list first.
 * Robolectric gives each test fresh preferences, so stored flags start unset.
 */
package belrozo.photocallerscreen;

import static belrozo.photocallerscreen.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import belrozo.photocallerscreen.Utilities.PrefLoader;
import belrozo.photocallerscreen.activity.AcceptCallActivity;
import belrozo.photocallerscreen.activity.Main2Activity;
import belrozo.photocallerscreen.activity.Setting_activity;
import belrozo.photocallerscreen.util.TinyDB;
import belrozo.photocallerscreen.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void switchWithoutOverlayPermissionAsksForIt() {
        // Without overlay permission, a click on the switch must not turn it on but must first ask
        // through a MaterialDialog.
        ShadowSettings.setCanDrawOverlays(false);
        Main2Activity main = Host.mainScreen().get();
        Switch enabled = main.findViewById(R.id.enabled);
        enabled.performClick();
        assertFalse(enabled.isChecked());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Declining closes the dialog with the switch still off and no settings screen started.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(enabled.isChecked());
        assertNull(shadowOf(main).getNextStartedActivity());

        enabled.performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The permission is granted before the result arrives, and the result is RESULT_CANCELED,
        // so the screen must check the permission again rather than go by the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(enabled.isChecked());
        // Turning the switch on also stores "enabled" as "1".
        assertEquals(1, PrefLoader.LoadPref("enabled", main));
    }

    @Test
    public void switchStoresEnabledOnlyWithATheme() {
        ShadowSettings.setCanDrawOverlays(true);
        Main2Activity main = Host.mainScreen().get();
        Switch enabled = main.findViewById(R.id.enabled);
        // With no "Theme" stored, the click is accepted and stored.
        enabled.performClick();
        assertEquals(1, PrefLoader.LoadPref("enabled", main));
        // A second main screen reads the stored flag and starts with its switch on.
        assertTrue(Host.mainScreen().get().<Switch>findViewById(R.id.enabled).isChecked());
        enabled.performClick();
        assertEquals(0, PrefLoader.LoadPref("enabled", main));

        // An explicitly stored theme 0 is refused with a toast, and "enabled" stays 0.
        PrefLoader.SavePref("Theme", "0", main);
        enabled.performClick();
        assertFalse(enabled.isChecked());
        assertEquals("Select a Theme first!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PrefLoader.LoadPref("enabled", main));
    }

    /**
     * Presses the gallery button, checks that it asks for ACTION_PICK and answers with resultCode;
     * a null uri answers with no data intent.
     */
    private static void pick(Main2Activity main, int resultCode, String uri) {
        main.findViewById(R.id.btn_gallery).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(main).receiveResult(picker, resultCode, uri == null ? null : new Intent().setData(Uri.parse(uri)));
    }

    /** What the host's picker can answer: an image it can open. */
    private static String image(String name) {
        return "android.resource://belrozo.photocallerscreen/drawable/" + name;
    }

    @Test
    public void pickedFramesJoinTheGridAndOnlyTheyCanBeDeleted() {
        Main2Activity main = Host.mainScreen().get();
        // A cancelled pick adds nothing: the 12 built-in frames remain and nothing is stored under
        // "Calculation".
        pick(main, Activity.RESULT_CANCELED, null);
        assertEquals(12, Utils.arrayList.size());
        assertTrue(new TinyDB(main).getListString("Calculation").isEmpty());

        // After two picks the grid holds 14 frames, and the stored list holds all 14 in grid
        // order, built-ins included.
        pick(main, Activity.RESULT_OK, image("ic_profile"));
        pick(main, Activity.RESULT_OK, image("ic_gallery"));
        RecyclerView grid = main.findViewById(R.id.mRecyclerView_Screens);
        waitFor(() -> grid.getChildCount() == 14);
        assertEquals(14, new TinyDB(main).getListString("Calculation").size());
        // Only picked frames show a remove button: index 11, the last built-in, hides it, and
        // index 12, the first pick, shows it.
        assertEquals(View.GONE, grid.getChildAt(11).findViewById(R.id.img_remove).getVisibility());
        View remove = grid.getChildAt(12).findViewById(R.id.img_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());

        remove.performClick();
        // Cancelling the confirm dialog keeps the frame.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(14, Utils.arrayList.size());
        remove.performClick();
        // Confirming removes index 12, so the second pick, ic_gallery, moves up to index 12 in the
        // stored list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getChildCount() == 13);
        assertEquals(image("ic_gallery"), new TinyDB(main).getListString("Calculation").get(12));

        // The splash reads the stored list back, so after it runs again there are 12 built-ins
        // plus the one remaining pick, 13 in all.
        Robolectric.setupActivity(SplashScreen.class);
        assertEquals(13, Utils.arrayList.size());
    }

    @Test
    public void framePreviewAppliesTheTappedFrame() {
        Main2Activity main = Host.mainScreen().get();
        RecyclerView grid = main.findViewById(R.id.mRecyclerView_Screens);
        waitFor(() -> grid.getChildCount() == 12);
        // Tapping the fourth frame shows a "Loading..." progress dialog, and within 3 s the
        // preview screen starts with that frame's URI in "bg_frame".
        grid.getChildAt(3).findViewById(R.id.img_item).performClick();
        assertEquals("Loading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The preview intent is taken from the application's record, not from the main screen's
        // shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Utils.arrayList.get(3), intent.getStringExtra("bg_frame"));

        FullFrame_Activity frame = Robolectric.buildActivity(FullFrame_Activity.class, intent).setup().get();
        // The preview shows the frame in img_theme and animates img_anscall.
        assertTrue(frame.<ImageView>findViewById(R.id.img_theme).getDrawable() != null);
        assertTrue(frame.findViewById(R.id.img_anscall).getAnimation() != null);
        // Applying stores the URI in the static FullFrame_Activity.themeimage, shows a toast and
        // finishes the preview, all within 3 s.
        frame.findViewById(R.id.btn_applytheme).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(Utils.arrayList.get(3), FullFrame_Activity.themeimage);
        assertEquals("Set Theme Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(frame.isFinishing());
    }

    @Test
    public void settingsShowAndStoreCallAndSmsFlags() {
        Main2Activity main = Host.mainScreen().get();
        main.findViewById(R.id.setting_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Setting_activity.class.getName(), intent.getComponent().getClassName());

        Setting_activity settings = Robolectric.buildActivity(Setting_activity.class, intent).setup().get();
        // The call switch follows "enabled": it is off while the flag is unset and on once it is
        // "1", read by a freshly built screen.
        assertFalse(settings.<Switch>findViewById(R.id.callenabled).isChecked());
        PrefLoader.SavePref("enabled", "1", main);
        settings = Robolectric.buildActivity(Setting_activity.class, intent).setup().get();
        Switch call = settings.findViewById(R.id.callenabled);
        assertTrue(call.isChecked());
        // Turning the call switch off writes false under "call" in the "hits" preferences; reading
        // it with a default of true proves that the write happened.
        call.performClick();
        assertFalse(main.getSharedPreferences("hits", Context.MODE_PRIVATE).getBoolean("call", true));

        settings = Robolectric.buildActivity(Setting_activity.class, intent).setup().get();
        // The saved "call" flag now wins over "enabled", which is still "1", and the SMS switch
        // starts on.
        assertFalse(settings.<Switch>findViewById(R.id.callenabled).isChecked());
        assertTrue(settings.<Switch>findViewById(R.id.smsenabled).isChecked());
    }

    @Test
    public void answerCallPressesHeadsetHookAndClosesOnPhoneState() {
        // The test runs as an HTC device, where the screen both sends the hook press and
        // broadcasts headset plug intents.
        ShadowBuild.setManufacturer("HTC");
        ActivityController<AcceptCallActivity> controller = Robolectric.buildActivity(AcceptCallActivity.class).setup();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        List<KeyEvent> events = shadowOf(audio).getDispatchedMediaKeyEvents();
        // Setup alone sends exactly one press through AudioManager: a HEADSETHOOK down followed by
        // an up.
        assertEquals(2, events.size());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, events.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, events.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, events.get(1).getAction());
        List<Intent> plugs = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first plug broadcast has state 1 and the last has state 0, so the headset is
        // reported plugged in and then out.
        assertEquals(1, plugs.get(0).getIntExtra("state", -1));
        assertEquals(0, plugs.get(plugs.size() - 1).getIntExtra("state", -1));
        assertFalse(controller.get().isFinishing());

        // Any PHONE_STATE broadcast closes the screen once the looper delivers it, and idle runs
        // that delivery.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
