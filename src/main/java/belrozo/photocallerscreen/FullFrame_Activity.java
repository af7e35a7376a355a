/*
 * Previews a chosen frame as a call-screen background and lets the user apply it. onCreate reads
 * the frame URI from the "bg_frame" extra, shows it, and starts the blink animation on the answer
 * icon. Pressing apply shows a progress dialog for three seconds, then stores the URI in the
 * static themeimage, shows a toast and finishes.
 */
package belrozo.photocallerscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pl.droidsonroids.gif.GifImageView;

public class FullFrame_Activity extends AppCompatActivity {
    ImageView img_theme,img_anscall;
    Button btn_applytheme;
    String image;
    int gif_image;
    GifImageView gif_viewer;
    /**
     * Static, so the applied frame URI outlives this activity instance for as long as the process
     * lives.
     */
    public static String themeimage,gif_theme;

    boolean thirdfb1=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_frame_);
        img_anscall=findViewById(R.id.img_anscall);

        btn_applytheme=findViewById(R.id.btn_applytheme);
        img_theme=findViewById(R.id.img_theme);
        gif_viewer=findViewById(R.id.gif_viewer);
        image=getIntent().getStringExtra("bg_frame");
        // Falls back to the call_screen1 drawable id when the "bg_frame1" extra is absent.
        gif_image=getIntent().getIntExtra("bg_frame1",R.drawable.call_screen1);

        // Needs the "bg_frame" extra, because Uri.parse throws on a null string.
        img_theme.setImageURI(Uri.parse((image)));

            // R.anim.blink runs on the answer icon as soon as the screen opens.
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            img_anscall.startAnimation(anim);




        btn_applytheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressBar =new ProgressDialog(FullFrame_Activity.this);

                progressBar.setTitle("Loading...");
                progressBar.setMessage("Please Wait");
                progressBar.show();

                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        progressBar.dismiss();
                        // Both branches set the theme, show the toast and finish in the same way.
                        if (isOnline()) {

                            themeimage=image;
                            Toast.makeText(getApplicationContext(),"Set Theme Successfully",Toast.LENGTH_LONG).show();
                            FullFrame_Activity.this.finish();
                        }
                        else {


                            themeimage=image;
                            Toast.makeText(getApplicationContext(),"Set Theme Successfully",Toast.LENGTH_LONG).show();
                            FullFrame_Activity.this.finish();

                        }
                    }
                }, 3000);



            }
        });
    }
    /**
     * Same check as FrameAdapter.isOnline: false with no active network, true while it is
     * connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;


        } else {
            return false;


        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the GIF view's drawing cache and drops the reference when the activity is
        // destroyed.
        gif_viewer.destroyDrawingCache();
        gif_viewer = null;
    }

    @Override
    public void onBackPressed() {

        // Back only finishes this activity, so no theme is applied.
        FullFrame_Activity.this.finish();

    }
}
