/*
 * Shows two switches that turn call and SMS handling on or off, and stores each choice as a
 * boolean under "call" or "sms" in the private "hits" preferences. onCreate opens those
 * preferences and their editor before bindview runs, because bindview reads the stored flags and
 * its listeners write through the same editor.
 */
package belrozo.photocallerscreen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import belrozo.photocallerscreen.R;
import belrozo.photocallerscreen.Utilities.PrefLoader;

public class Setting_activity extends AppCompatActivity {
    /**
     * Each switch maps to one preference key: callenabled to "call", smsenabled to "sms".
     */
    Switch callenabled, smsenabled;
    boolean callbool, smsbool;


    /**
     * One editor is created in onCreate and shared by both listeners for every write.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPreference = getApplicationContext().getSharedPreferences("hits", MODE_PRIVATE);
        editor = sharedPreference.edit();
        bindview();
    }

    private void bindview() {
        callenabled = findViewById(R.id.callenabled);
        smsenabled = findViewById(R.id.smsenabled);

        // A key that was never written reads as true.
        callbool = sharedPreference.getBoolean("call", true);
        smsbool = sharedPreference.getBoolean("sms", true);

        // A switch shows as on only when the stored "enabled" value is 1 and its own flag is true.
        // For example, enabled 0 with call true leaves the call switch off. Toggling writes only
        // "call" or "sms", never "enabled".
        if (PrefLoader.LoadPref("enabled", Setting_activity.this) == 1 && callbool) {
            callenabled.setChecked(true);
        } else {
            callenabled.setChecked(false);
        }
        if (PrefLoader.LoadPref("enabled", Setting_activity.this) == 1 && smsbool) {
            smsenabled.setChecked(true);
        } else {
            smsenabled.setChecked(false);
        }

        callenabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener reads the switch's own state instead of the b argument; both carry
                // the new checked value, which is stored under "call".
                if (callenabled.isChecked()) {
                    editor.putBoolean("call", true);
                    editor.commit();
                    editor.apply();
                } else {
                    editor.putBoolean("call", false);
                    editor.commit();
                    editor.apply();
                }
            }
        });
        smsenabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pattern as the call switch, with the value stored under "sms".
                if (smsenabled.isChecked()) {
                    editor.putBoolean("sms", true);
                    editor.commit();
                    editor.apply();
                } else {
                    editor.putBoolean("sms", false);
                    editor.commit();
                    editor.apply();
                }
            }

        });

    }
}
