/*
 * Shows a full-screen splash, fills the shared Utils.arrayList of frame URIs, then opens
 * Main2Activity after four seconds. The list comes from the TinyDB "Calculation" entry when it
 * holds at least twelve items, and otherwise from the twelve built-in drawable URIs. FrameAdapter
 * later deletes from this same list and writes it back under the same key.
 */
package belrozo.photocallerscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import belrozo.photocallerscreen.activity.Main2Activity;
import belrozo.photocallerscreen.util.TinyDB;
import belrozo.photocallerscreen.util.Utils;

public class SplashScreen extends AppCompatActivity {

    /**
     * Splash delay in milliseconds, 4000 ms or four seconds.
     */
    private static int SPLASH_TIME_OUT = 4000;
    public static boolean splashIn;
    /**
     * Static, and replaced with a new TinyDB on each onCreate.
     */
    public static TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        tinyDB = new TinyDB(this);



        // FLAG_FULLSCREEN hides the status bar while the splash shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // A relaunch in the same process fills the list anew.
        Utils.arrayList.clear();
        // without a stored list, start from the twelve built-in frames
        if (tinyDB.getListString("Calculation").size()<12)
        {
            // Each entry names a drawable by package and resource name in an android.resource URI,
            // which setImageURI can load.
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen1");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen2");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen3");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen4");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen5");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen6");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen7");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen8");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen9");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen10");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen11");
            Utils.arrayList.add("android.resource://belrozo.photocallerscreen/drawable/call_screen12");

            // Logs the list size, which is 12 at this point, at error level.
            Log.e("size1",""+Utils.arrayList.size());
        }
        else {

            // Restores the stored entries in their saved order; for example, 14 stored items give
            // 14 cells, and the last two show a remove icon.
            Utils.arrayList.addAll(tinyDB.getListString("Calculation"));

        }



        // Starts Main2Activity after the delay, and finish() takes the splash off the back stack
        // so Back does not return to it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, Main2Activity.class));
                finish();
            }
        }, SPLASH_TIME_OUT);


    }

}
