/*
 * Previews one theme whose id arrives in the launch intent, lets the user make it the current
 * theme, and loads its background image and animated GIF. onCreate resolves the Theme and loads
 * the background either from internal storage or over the network with Ion. It then posts work
 * that runs after layout, so views can be moved off screen by their measured heights. When the
 * posted intro animation has slid the buttons holder into place, its end listener calls
 * downloadGif. That method either downloads the GIF with progress, saves it and reads it back, or
 * reads the saved copy. It then starts the looping on-button animation and slides in the apply
 * button. The shared Theme object carries the downloaded and downloading flags and an event that
 * reports the result of the download.
 */
package belrozo.photocallerscreen.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import belrozo.photocallerscreen.Data.Theme;
import belrozo.photocallerscreen.R;
import belrozo.photocallerscreen.Utilities.ApplicationConstant;
import belrozo.photocallerscreen.Utilities.FileUtility;
import belrozo.photocallerscreen.Utilities.PrefLoader;
import belrozo.photocallerscreen.Utilities.ScreenUtility;

import java.io.BufferedInputStream;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ThemeViewActivity extends AppCompatActivity {

    /**
     * Its label becomes "CURRENT THEME" when the stored "Theme" value equals this theme's id.
     */
    public Button apply;

    ImageView backButton;
    boolean applyVisible = false;
    /**
     * Set when the user picks the theme on this screen; both back paths clear it before finishing.
     */
    private boolean applyFlag = false;
    boolean backVisible = false;

    public Theme tm;
    ImageView backgroundImage;
    ImageView profilePic;

    ImageView onButton, offButton;

    ProgressBar progressBar;
    GifImageView gifViewer;

    boolean gifLoaded = false;
    int viewMode = 1;
    /**
     * Records whether hideLoadingHolder has already shifted the loading holder. The guard keeps
     * the same height offset from being applied twice in a row.
     */
    boolean loadingHidden = false;
    RelativeLayout loadingHolder;
    RelativeLayout buttonsHolder;
    /**
     * Starts true and is flipped by each tap on the background once the theme is downloaded.
     */
    boolean buttonsVisible = true;
    /**
     * Kept in a field so that onDestroy can recycle it.
     */
    GifDrawable gifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_viewer);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The id comes from openActivity. Without any extras, getExtras returns null and this line
        // throws.
        int i = getIntent().getExtras().getInt("id");
        this.tm = Theme.getTheme(i);
        // The fallback Theme is built only when Theme.getTheme finds none. Ids above 2 use
        // WEB_SITE as the source, and all other ids use ASSETS_URL.
        if (i > 2) {
            if (tm == null)
                this.tm = new Theme(i, "Theme " + i, false, this, ApplicationConstant.WEB_SITE);
        } else {
            if (tm == null)
                this.tm = new Theme(i, "Theme " + i, false, this, ApplicationConstant.ASSETS_URL);
        }

        backgroundImage = findViewById(R.id.bg);
        profilePic = findViewById(R.id.profile_pic);

        profilePic = findViewById(R.id.profile_pic);
        apply = findViewById(R.id.apply);
        // When this theme is already current, the button is greyed and gets no listener, so
        // tapping it does nothing.
        if (PrefLoader.LoadPref("Theme", this) == tm.id) {
            apply.setText("      CURRENT THEME      ");
            apply.setTextColor(Color.parseColor("#777777"));
        } else {
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This re-check makes a second tap after selection do nothing. It also saves
                    // "enabled" as "1", which Setting_activity needs before its switches can show
                    // as on.
                    if (PrefLoader.LoadPref("Theme", ThemeViewActivity.this) != tm.id) {
                        PrefLoader.SavePref("enabled", "1", ThemeViewActivity.this);
                        PrefLoader.SavePref("Theme", tm.id + "", ThemeViewActivity.this);
                        Toast.makeText(ThemeViewActivity.this, "Theme Selected", Toast.LENGTH_SHORT).show();
                        apply.setText("      CURRENT THEME      ");
                        apply.setTextColor(Color.parseColor("#ffffff"));
                        applyFlag = true;
                    }
                }
            });

        }

        loadingHolder = findViewById(R.id.loading_holder);
        progressBar = findViewById(R.id.progress);
        progressBar.setMax(100);
        onButton = findViewById(R.id.on);
        offButton = findViewById(R.id.off);
        gifViewer = findViewById(R.id.gif_viewer);
        buttonsHolder = findViewById(R.id.buttonsHolder);
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps toggle the apply and back buttons only after the theme is marked
                // downloaded, so the buttons stay put while the GIF is still loading.
                if (tm.downloaded) {
                    if (buttonsVisible) {
                        buttonsVisible = false;
                        hideApplyButton();
                        hideBackButton();
                    } else {
                        showBackButton();
                        buttonsVisible = true;
                        showApplyButton();
                    }
                    Log.e("back", backButton.getY() + "");
                    Log.e("apply", apply.getY() + "");
                    Log.e("boool", buttonsVisible + "");
                }
            }
        });
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applyFlag) {
                    applyFlag = false;
                }
                // RESULT_OK goes back to the caller under request code 1025 from
                // openActivity.
                setResult(RESULT_OK);
                finish();
            }
        });

        // A downloaded theme reads bg.jpg from the folder named by its id, passing 420 and 800 as
        // the size arguments. Otherwise Ion fetches tm.bg and saves the bitmap under the same
        // name, so the next visit takes the storage path.
        if (tm.downloaded) {
            Bitmap bmp = FileUtility.loadImageFromStorage(tm.id + "", "bg.jpg", this, 420, 800);

            backgroundImage.setImageBitmap(bmp);
            Log.e("images loaded", "from storage");
        } else {
            try {
                Ion.with(this).load(tm.bg)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bitmap) {
                                backgroundImage.setImageBitmap(bitmap);
                                FileUtility.saveToInternalStorage(bitmap, tm.id + "", "bg.jpg", ThemeViewActivity.this);
                            }
                        });
            } catch (Exception e) {

            }
        }

        // Posting delays the intro until after layout, because playIntroAnimation moves views by
        // their measured heights.
        onButton.post(new Runnable() {
            @Override
            public void run() {

                playIntroAnimation();
            }
        });
        progressBar.post(new Runnable() {
            @Override
            public void run() {

                // Pushes the loading holder down by its own height. hideLoadingHolder's upward
                // move by that height later returns it to its laid-out spot.
                loadingHolder.setY(loadingHolder.getHeight() + loadingHolder.getY());
            }
        });
        apply.post(new Runnable() {
            @Override
            public void run() {


                // Starts the apply button 1.5 of its heights below its layout position, so it is
                // off screen until showApplyButton moves it.
                apply.setY((float) (apply.getY() + apply.getHeight() * 1.5));
            }
        });

    }

    /**
     * Only theme and context are used. The context must be an Activity because of the cast, and
     * this screen answers request code 1025 with RESULT_OK from either back path.
     */
    public static void openActivity(Theme theme, final Context context, final View background, final View profilePic, View onButton, View offButton) {
        Intent intent = new Intent(context, ThemeViewActivity.class);
        intent.putExtra("id", theme.id);
        ((Activity) context).startActivityForResult(intent, 1025);
    }


    /**
     * Moves the holder up by its height, which brings it from the offset set in onCreate back into
     * view while the download runs.
     */
    void hideLoadingHolder() {
        if (!loadingHidden) {
            loadingHidden = true;
            loadingHolder.animate().yBy(-loadingHolder.getHeight()).setDuration(200);
        }
    }


    /**
     * Moves the holder back down by its height when the download has finished.
     */
    void showLoadingHolder() {
        if (loadingHidden) {
            loadingHidden = false;
            loadingHolder.animate().yBy(loadingHolder.getHeight()).setDuration(200);
        }
    }

    void showApplyButton() {
        applyVisible = true;
        // The target is measured from the background's height. For example, with a background of
        // 1600 and a button of 100, the button ends at y 1450; hideApplyButton sends it to 1600.
        apply.animate().y((float) (backgroundImage.getHeight() - (apply.getHeight() * 1.5))).setDuration(250);

    }

    void hideApplyButton() {
        applyVisible = false;
        apply.animate().y(backgroundImage.getHeight()).setDuration(250);

    }

    void showBackButton() {

        // Integer division: a back button 80 high ends at y 40, and hideBackButton moves it to y
        // -80.
        backButton.animate().y(backButton.getHeight() / 2).setDuration(250);

    }

    void hideBackButton() {
        backVisible = false;
        backButton.animate().y(-backButton.getHeight()).setDuration(250);

    }

    /**
     * Reads the saved GIF through tm.getSavedGif. Any failure is only logged, and the viewer keeps
     * whatever drawable it had.
     */
    void loadGifFromStorage() {
        try {
            InputStream input = new BufferedInputStream(tm.getSavedGif(this));
            gifDrawable = new GifDrawable(input);

            gifViewer.setImageDrawable(gifDrawable);
            Log.e("gif loaded", "from storage");
        } catch (Exception e) {
            Log.e("error", "something went wrong while loading gif from storage " + e.getMessage());
        }


    }

    void downloadGif() {

        // A theme not yet marked downloaded is fetched over the network. An already downloaded one
        // takes the else branch and is read from storage.
        if (tm == null || !tm.downloaded) {
            hideLoadingHolder();
            tm.downloading = true;
            Ion.with(this).load(tm.gif).progress(new ProgressCallback() {
                @Override
                public void onProgress(long downloaded, long total) {
                    // The count is multiplied before dividing so the integer result keeps its
                    // precision. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                    int percent = (int) (downloaded * 100 / total);
                    progressBar.setProgress(percent);
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (Exception ex) {

                    }
                    Log.e("progress", "" + percent);
                }
            }).asInputStream().setCallback(new FutureCallback<InputStream>() {
                @Override
                public void onCompleted(Exception e, InputStream inputStream) {
                    // On success the loop starts, the loading holder slides down and the apply
                    // button comes in. The stream is then saved as bg.gif and read back. The theme
                    // is marked downloaded and "downloaded" is dispatched even when the save
                    // throws, because that error is only logged.
                    if (e == null) {
                        animateOnButton();
                        showLoadingHolder();
                        showApplyButton();
                        try {
                            FileUtility.saveInputStreamToInternalStorage(inputStream, tm.id + "", "bg.gif", ThemeViewActivity.this);

                            loadGifFromStorage();
                        } catch (Exception ee) {
                            Log.e("error", "something went wrong " + ee.getMessage());
                        }
                        tm.downloading = false;
                        tm.downloaded = true;
                        tm.event.dispatch(null, "downloaded");
                    } else {
                        // On failure downloaded stays false, so taps on the background keep doing
                        // nothing.
                        tm.event.dispatch(null, "faild");
                        tm.downloading = false;
                    }
                }
            });
        } else {
            loadGifFromStorage();
            // For a saved GIF, the GIF shows at once and the apply button appears 400 ms later.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    showApplyButton();
                }
            };
            handler.postDelayed(r, 400);
            animateOnButton();

        }
    }

    void playIntroAnimation() {

        // Moves the holder one height below its place, then slides it up by that height over 300
        // ms. Only when that slide ends does the GIF work begin.
        buttonsHolder.setY(buttonsHolder.getHeight() + buttonsHolder.getY());
        buttonsHolder.animate().yBy(-buttonsHolder.getHeight())
                .setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                downloadGif();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        TextView name = findViewById(R.id.name);
        LinearLayout profileContainer = findViewById(R.id.profileContainer);
        RelativeLayout themeContainer = findViewById(R.id.theme_container);
        TextView number = findViewById(R.id.number);
        slideFromTopAnimation(profileContainer);
        slideFromTopAnimation(name);

        // The theme container fades from transparent to opaque over 200 ms after a 200 ms delay.
        themeContainer.setAlpha(0);

        themeContainer.animate().alpha(1)
                .setStartDelay(200)
                .setDuration(200);
    }

    public void slideFromTopAnimation(View target) {
        // Shifts the view up by a third of ScreenUtility.height, then slides it back down by the
        // same amount over 300 ms after a 100 ms delay.
        target.setY(target.getY() - ScreenUtility.height / 3);
        target.animate().yBy(ScreenUtility.height / 3)
                .setDuration(300)
                .setStartDelay(100);
    }


    void animateOnButton() {
        // Tilts the button by -50°, moves it up by half its width and left by a fifth of its
        // width, then reverses the move and calls itself again, until onDestroy cancels it.
        onButton.animate().translationYBy(-onButton.getWidth() / 2).setDuration(300)
                .translationXBy(-onButton.getWidth() / 5).setDuration(300)
                .rotationBy(-50).setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        onButton.animate().rotationBy(50).setDuration(300)
                                .translationYBy(onButton.getWidth() / 2).setDuration(300)
                                .translationXBy(onButton.getWidth() / 5)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        animateOnButton();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }
    @Override
    public void onBackPressed() {
        if (applyFlag) {
            applyFlag = false;
        }
        // Gives the same result as the back button, so the caller sees RESULT_OK from either path.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        // Clears the downloading flag on the shared theme, even though an Ion callback that is
        // still pending may finish later.
        tm.downloading = false;
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Ends the endless button animation without running its listener again.
        onButton.animate().setListener(null).cancel();
        tm = null;
        Log.e("destroy", "destroy all");
        gifViewer.destroyDrawingCache();
        gifViewer = null;
        // The null check covers a screen closed before any GIF was loaded. recycle releases the
        // decoded GIF's memory.
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
        super.onDestroy();
    }
}
