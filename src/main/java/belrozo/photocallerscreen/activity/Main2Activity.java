/*
 * Shows a paged grid of call-screen themes, four per page in slots r1 to r4, plus a switch that
 * turns the feature on. onCreate builds the picked-image grid, wires the switch, the page buttons
 * and the gallery picker, then fills the first page and restores the selected theme from
 * preferences. fillPages draws one page: it clears every theme's listeners and calls fillItem for
 * each slot in range, which binds click handlers and theme events. updateAllItems later refreshes
 * only the icons of the current page. Selection lives in the static Theme.selected and
 * Theme.selectedId and is stored under the "Theme" preference.
 */
package belrozo.photocallerscreen.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import belrozo.photocallerscreen.Data.Theme;
import belrozo.photocallerscreen.FrameAdapter;
import belrozo.photocallerscreen.R;
import belrozo.photocallerscreen.Utilities.PrefLoader;
import belrozo.photocallerscreen.Utilities.ScreenUtility;
import belrozo.photocallerscreen.Utilities.SharedPreference;
import belrozo.photocallerscreen.events.Event;
import belrozo.photocallerscreen.events.EventHandler;
import belrozo.photocallerscreen.util.TinyDB;
import belrozo.photocallerscreen.util.Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class Main2Activity extends AppCompatActivity
{
    /**
     * Static, so these outlive the activity instance and can be reached from other classes.
     */
    public static RecyclerView mRecyclerView_Screens;
    public static FrameAdapter frameAdapter;
    public static boolean settingfb;
    public RelativeLayout r1, r2, r3, r4;
    ImageView btn_gallery;
    ImageView setting_btn;
    Button nextButton;
    Button backButton;
    Switch enabled;
    String path;
    TinyDB tinydb;
    /**
     * Read once from Theme.themes in onCreate; the paging bounds use this value, not the live list
     * size.
     */
    int themeCount=0;
    /**
     * Zero-based page index; page p covers theme indexes 4p to 4p+3.
     */
    public int currentPage = 0;
    /**
     * Set by fillPages through disableNextButton and enableNextButton; goNext does nothing while
     * it is true.
     */
    boolean atMaxPage = false;
    private Theme objTheme;
    private LinearLayout ll_lock;
    private SharedPreference sharedPreference;
    /**
     * Request code for the gallery pick. The overlay-permission screen uses 1, so onActivityResult
     * can tell the two results apart.
     */
    int PICK_IMAGE = 51;
    String[] permision = {
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
            android.Manifest.permission.ACCESS_NETWORK_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main2);
        tinydb = new TinyDB(getApplicationContext());
        Theme.init(this);
        sharedPreference = new SharedPreference();

        themeCount = Theme.themes.size();
        Log.e("size", "d=" + themeCount);

        mRecyclerView_Screens = findViewById(R.id.mRecyclerView_Screens);
        fill_list();
        // The adapter gets the shared Utils.arrayList itself, so adding to that list and calling
        // notifyDataSetChanged shows new images.
        frameAdapter = new FrameAdapter(getApplicationContext(), Utils.arrayList, this);

        RecyclerView.LayoutManager mLayoutManager_Screens = new GridLayoutManager(this, 2);
        mRecyclerView_Screens.setLayoutManager(mLayoutManager_Screens);

        mRecyclerView_Screens.setAdapter(frameAdapter);

        enabled = findViewById(R.id.enabled);
        // Set before the listener is attached, so this call fires nothing. The stored preference
        // below then decides the state, and a change there does run the listener.
        enabled.setChecked(true);

        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Without overlay permission the switch is forced off, which runs this listener
                // again with false; turning it on asks for the permission.
                if (!hasDrawOverlayPermission()) {
                    enabled.setChecked(false);
                    if (isChecked)
                        checkDrawOverlayPermission();
                } else {
                    // Turning on needs a stored "Theme" other than 0. The first onCreate stores 3
                    // at its end.
                    if (PrefLoader.LoadPref("Theme", Main2Activity.this) == 0 && isChecked) {
                        Toast.makeText(Main2Activity.this, "Select a Theme first!", Toast.LENGTH_LONG).show();
                        enabled.setChecked(false);
                    } else {
                        PrefLoader.SavePref("enabled", isChecked ? "1" : "0", Main2Activity.this);
                    }
                }
            }
        });
        // Example: a stored "enabled" of 0 calls setChecked(false), which fires the listener with
        // false. With overlay permission held, that saves "0" again; without it, the listener only
        // unchecks the switch.
        if (PrefLoader.LoadPref("enabled", this) == 1)
            enabled.setChecked(true);
        else
            enabled.setChecked(false);

        btn_gallery = findViewById(R.id.btn_gallery);
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });

        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.Next);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        // Asks at runtime for call, contacts and phone-state permissions; nothing here reacts to
        // the outcome.
        Dexter.withActivity(this).withPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }
        }).check();
        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);
        r3 = findViewById(R.id.r3);
        r4 = findViewById(R.id.r4);
        mRecyclerView_Screens = findViewById(R.id.mRecyclerView_Screens);
        // Check if the application has permission to read notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checkNotificationAccessSettings(this);
        }
        // Runs before fillPages, whose fillItem sizes slots from ScreenUtility.width.
        ScreenUtility.Init(Main2Activity.this);

        // firstTime is true while the stored "firstTime" is 0; both flags are then written as "1",
        // so this branch runs once.
        boolean firstTime = PrefLoader.LoadPref("firstTime", this) == 0;
        if (firstTime) {
            PrefLoader.SavePref("firstTime", "1", this);
            PrefLoader.SavePref("assistance", "1", this);
        }
        // Runs before Theme.selected is restored below, so this first drawing marks whatever
        // Theme.selected already held.
        fillPages();
        // The first launch stores id 3 with no Theme object. Later ones restore the stored
        // "Theme", selected when it is downloaded; onResume then shows it.
        Theme.selectedId = firstTime ? 3 : PrefLoader.LoadPref("Theme", this);
        Theme.selected = Theme.getTheme(Theme.selectedId);
        if (!Theme.selected.downloaded)
            Theme.selected = null;
        // Writes the id back on every launch, so it stays stored even when its theme is not
        // downloaded and Theme.selected was cleared.
        PrefLoader.SavePref("Theme", "" + Theme.selectedId, getApplicationContext());
    }

    /**
     * Same scan of the colon-separated enabled-listener setting as in AcceptCallActivity. It
     * returns true once an entry belongs to this package, and false for a null or empty setting.
     */
    public boolean checkNotificationAccessSettings(Context context) {
        String settingValue = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(settingValue)) {
            for (String componentNameString : settingValue.split(":")) {
                ComponentName componentName = ComponentName.unflattenFromString(componentNameString);
                if (componentName != null && TextUtils.equals(context.getPackageName(), componentName.getPackageName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Below Android M there is no runtime overlay permission, so this returns true there.
     */
    public boolean hasDrawOverlayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return false;
            }
        }
        return true;
    }

    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // finding if the we have permission for draw over apps or not.
            if (!Settings.canDrawOverlays(this)) {
                // if not then showing Dialog to get permission
                showDrawOverlayPermissionDialog();
            }
        }
    }

    /**
     * The positive button opens the system overlay settings for this package with request code 1,
     * and onActivityResult rechecks on return; the cancel button has no callback.
     */
    public void showDrawOverlayPermissionDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.draw_overlay_permission_dialog_title)
                .content(R.string.draw_overlay_permission_dialog_content)
                .positiveText(R.string.allow)
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.colorAccent)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())) : null;
                        startActivityForResult(intent, 1);
                        return;
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image joins the frames and the stored list that SplashScreen reads back.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = data.getData().toString();
            Utils.arrayList.add(path);
            tinydb.putListString("Calculation", Utils.arrayList);
            frameAdapter.notifyDataSetChanged();
        }
        // On return from the overlay settings, a granted permission turns the switch on. That runs
        // its listener, which saves "enabled" as 1 when a theme is stored.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    enabled.setChecked(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the icons on the current page, picking up a selection or download made while
        // away. The switch is only turned on here, never off.
        updateAllItems();

        if (PrefLoader.LoadPref("enabled", this) == 1)
            enabled.setChecked(true);
    }

    /**
     * Steps back one page and redraws, and disables Back once page 0 is reached; on page 0 nothing
     * happens.
     */
    void goBack() {
        Log.e("goBack: ", "" + currentPage);

        if (currentPage > 0) {
            currentPage--;
            if (currentPage <= 0)
                disableBackButton();
            fillPages();
        }
    }

    /**
     * Advances only while atMaxPage is false, and fillPages then decides whether Next stays
     * enabled. Example with 10 themes: page 0 shows 0–3 and Next stays on, page 1 shows 4–7, and
     * page 2 shows 8 and 9, then reaches index 10, so Next is disabled.
     */
    void goNext() {
        Log.e("goNext: ", "" + currentPage + "/" + atMaxPage);
        if (!atMaxPage) {
            currentPage++;
            fillPages();
        }
        if (currentPage > 0)
            enableBackButton();
    }

    void disableBackButton() {
        Log.e("reachedMin: ", "" + currentPage);
        backButton.setEnabled(false);
        backButton.setAlpha(0.5f);
    }

    void enableBackButton() {
        Log.e("Notmin: ", "" + currentPage);
        backButton.setEnabled(true);
        backButton.setAlpha(1f);
    }

    /**
     * All four slots start hidden with zero height, so a slot with no theme stays collapsed, and
     * fillItem makes each filled slot visible and sizes it. The first index at or past themeCount
     * disables Next and stops. After a full page, Next is enabled only if index 4p+4 exists, so
     * with 8 themes page 1 ends with Next off and no empty page follows.
     */
    void fillPages() {
        r1.setVisibility(View.INVISIBLE);
        r2.setVisibility(View.INVISIBLE);
        r3.setVisibility(View.INVISIBLE);
        r4.setVisibility(View.INVISIBLE);

        r1.getLayoutParams().height = 0;
        r2.getLayoutParams().height = 0;
        r3.getLayoutParams().height = 0;
        r4.getLayoutParams().height = 0;

        // Only the themes of the page about to show keep listeners on their slots.
        for (Theme listed : Theme.themes)
            listed.event.removeAllListeners();

        Log.e("current page", "" + currentPage);

        int pos = currentPage * 4;
        if (pos >= themeCount) {
            disableNextButton();
            return;
        }

        Theme theme = Theme.themes.get(pos);
        fillItem(r1, theme);

        pos = currentPage * 4 + 1;
        if (pos >= themeCount) {
            disableNextButton();
            return;
        }
        theme = Theme.themes.get(pos);
        fillItem(r2, theme);

        pos = currentPage * 4 + 2;
        if (pos >= themeCount) {
            disableNextButton();
            return;
        }
        theme = Theme.themes.get(pos);
        fillItem(r3, theme);
        int pos2 = currentPage * 4 + 3;
        Log.e("last one ", pos2 + "/" + themeCount);
        if (pos2 >= themeCount) {
            disableNextButton();
            return;
        }
        theme = Theme.themes.get(pos2);
        fillItem(r4, theme);

        if (pos2 + 1 >= themeCount) {
            disableNextButton();
        } else {
            enableNextButton();
        }

    }

    void disableNextButton() {
        Log.e("reachedMax: ", "" + currentPage);

        atMaxPage = true;
        nextButton.setEnabled(false);
        nextButton.setAlpha(.5f);

    }

    void enableNextButton() {
        Log.e("Notmax: ", "" + currentPage);

        atMaxPage = false;
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);

    }

    /**
     * Binds one slot to one theme: the title and size, the click handlers and the event listeners,
     * then the icon for the theme's current state. A null theme leaves the slot hidden.
     */
    public void fillItem(RelativeLayout itemLayout, final Theme theme) {

        if (theme == null)
            return;
        itemLayout.setVisibility(View.VISIBLE);

        TextView title;
        final ProgressBar progressBar;
        final ImageView bg, action, profile_pic, on, off;
        final LinearLayout ll_lock;
        final RelativeLayout theme_container;

        title = itemLayout.findViewById(R.id.title);
        progressBar = itemLayout.findViewById(R.id.progressBar);
        bg = itemLayout.findViewById(R.id.bg);
        action = itemLayout.findViewById(R.id.action);
        profile_pic = itemLayout.findViewById(R.id.profile_pic);
        on = itemLayout.findViewById(R.id.on);
        off = itemLayout.findViewById(R.id.off);
        ll_lock = itemLayout.findViewById(R.id.ll_lock);
        theme_container = itemLayout.findViewById(R.id.theme_container);
        // The height is width/2.2*1.85, truncated; a width of 1080 gives 490.9 × 1.85, so 908
        // pixels.
        itemLayout.getLayoutParams().height = (int) ((ScreenUtility.width / 2.2) * 1.85);

        Log.e("showing item", theme.id + "/" + theme.name);

        title.setText(theme.name);
        progressBar.setVisibility(View.INVISIBLE);

        // Stores the slot's lock view and theme in the activity fields, then opens the theme view
        // with no shared views.
        ll_lock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Main2Activity.this.ll_lock = ll_lock;
                Main2Activity.this.objTheme = theme;

                ThemeViewActivity.openActivity(objTheme, Main2Activity.this, null, null, null, null);

            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: a theme that is neither downloaded nor downloading starts its
                // download, a downloaded theme becomes the selection, and a tap while downloading
                // does nothing.
                if (!theme.downloaded && !theme.downloading) {

                    theme.startDownload(view.getContext());
                } else if (theme.downloaded) {
                    // Firing "selectedLoose" on the old selection turns its slot back to ic_done,
                    // if that slot is on the current page, before the new theme takes ic_done2.
                    if (Theme.selected != null) {
                        Theme.selected.event.dispatch("selectedLoose", null);
                        Log.e("selected", "selectedLoose fired " + Theme.selected.id);
                    }
                    Theme.selected = theme;
                    Theme.selectedId = Theme.selected.id;
                    action.setImageResource(R.drawable.ic_done2);

                    // Stored under "Theme" so that onCreate restores it and the switch accepts
                    // turning on.
                    PrefLoader.SavePref("Theme", "" + Theme.selected.id, view.getContext());
                    updateAllItems();
                }
            }
        });

        // fillPages has dropped the listeners of the page shown before, so this is the theme's
        // only set.
        theme.event.addEventListener("selectedLoose", new EventHandler() {
            @Override
            public void callback(Event e) {

                Log.e("selected", "loose catched");
                action.setImageResource(R.drawable.ic_done);
                updateAllItems();
            }
        });
        // The download events switch between the progress bar and the action icon: startDownload
        // shows progress, downloaded shows the done icon, and faild restores the download icon.
        theme.event.addEventListener("downloaded", new EventHandler() {
            @Override
            public void callback(Event e) {
                progressBar.setVisibility(View.INVISIBLE);
                action.setVisibility(View.VISIBLE);
                action.setImageResource(R.drawable.ic_done);

            }
        });

        theme.event.addEventListener("faild", new EventHandler() {
            @Override
            public void callback(Event e) {
                progressBar.setVisibility(View.INVISIBLE);
                action.setVisibility(View.VISIBLE);
                action.setImageResource(R.drawable.ic_download);

            }
        });

        theme.event.addEventListener("startDownload", new EventHandler() {
            @Override
            public void callback(Event e) {
                progressBar.setVisibility(View.VISIBLE);
                action.setVisibility(View.INVISIBLE);

            }
        });

        // Sets the starting icon: ic_done2 for the selected theme, ic_done for a downloaded one,
        // and ic_download otherwise.
        if (theme.equals(Theme.selected)) {
            action.setImageResource(R.drawable.ic_done2);
            progressBar.setVisibility(View.GONE);
        } else {
            if (theme.downloaded) {
                progressBar.setVisibility(View.GONE);
                action.setImageResource(R.drawable.ic_done);

            } else {
                progressBar.setVisibility(View.GONE);
                action.setImageResource(R.drawable.ic_download);

            }
        }

        // Ion loads the background asynchronously; the callback only logs the result.
        Ion.with(bg.getContext()).load(theme.bg).intoImageView(bg).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView imageView) {
                if (e != null) {
                    Log.e("onCompleted: ", "error " + e.getMessage());
                } else {
                    Log.e("onCompleted: ", "loaded");
                }
            }
        });

        bg.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Opens the theme view with this slot's views passed in, before the click time is
                // recorded.
                ThemeViewActivity.openActivity(theme, Main2Activity.this, bg, profile_pic, on, off);

            /*
            clicks will be updated if clicked after 1 Min
            from last time clicked
             */
                long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                long lastClickTime = sharedPreference.getClickTime(Main2Activity.this);

                //update clicktime after each 1 min is passed.
                long duration = now - lastClickTime;

                // Times are in seconds. Example: a stored time of 1000 and a current time of 1061
                // give 61, which is over 60, so 1061 is saved; at 1060 nothing is saved.
                if (duration > 60)
                    sharedPreference.saveClickTime(Main2Activity.this, now);   //save current time as clicktime
            }
        });

        try {
            // Clipping to the outline is available from Lollipop on, and any exception is ignored
            // so the slot still shows.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                theme_container.setClipToOutline(true);
        } catch (Exception e) {

        }


    }


    /**
     * Walks the same four indexes as fillPages but only updates icons, leaving visibility, sizes
     * and listeners as they are. An index past themeCount stops the walk.
     */
    public void updateAllItems() {
        int pos = currentPage * 4;
        if (pos >= themeCount) {
            disableNextButton();
            return;
        }

        Theme theme = Theme.themes.get(pos);

        updateItemLayout(r1, theme);

        pos = currentPage * 4 + 1;
        if (pos >= themeCount) {
            disableNextButton();
            return;
        }
        theme = Theme.themes.get(pos);
        updateItemLayout(r2, theme);

        pos = currentPage * 4 + 2;
        if (pos >= themeCount)
            return;

        theme = Theme.themes.get(pos);
        updateItemLayout(r3, theme);

        int pos2 = currentPage * 4 + 3;
        Log.e("last one ", pos2 + "/" + themeCount);
        if (pos2 >= themeCount)
            return;
        theme = Theme.themes.get(pos2);
        updateItemLayout(r4, theme);

    }

    /**
     * Hides the progress bar, then sets ic_done2 for the selected theme or ic_done for a
     * downloaded one. A theme in neither state keeps its current icon.
     */
    public void updateItemLayout(RelativeLayout itemLayout, Theme theme) {


        ImageView action;
        ProgressBar progressBar;

        action = itemLayout.findViewById(R.id.action);
        progressBar = itemLayout.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.INVISIBLE);

        if (theme.equals(Theme.selected)) {

            action.setImageResource(R.drawable.ic_done2);

        } else {
            if (theme.downloaded) {

                action.setImageResource(R.drawable.ic_done);

            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }
    public void openSettings(View view) {
        final Intent intent = new Intent(this, Setting_activity.class);
        startActivity(intent);
    }
    public void fill_list()
    {
    }
}
