/*
 * Answers an incoming call when shown, and closes itself on the next phone-state change. onCreate
 * fetches the keyguard and audio services. Each onResume registers a receiver, sets lock-screen
 * window flags and calls acceptCall, and onPause unregisters the receiver, so resume and pause
 * must stay paired. acceptCall presses the headset hook key in a way chosen by API level and by
 * whether this package holds notification-listener access. On HTC devices it fakes a headset plug
 * around the press.
 */
package belrozo.photocallerscreen.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import belrozo.photocallerscreen.Services.NotificationService;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class AcceptCallActivity extends Activity
{
    private static final String MANUFACTURER_HTC = "HTC";
    private static Logger logger = Logger.getLogger(String.valueOf(AcceptCallActivity.class));
    private KeyguardManager keyguardManager;
    private CallStateReceiver callStateReceiver;
    private AudioManager audioManager;

    /**
     * Tries the paths in order: a simulated key press when below Lollipop or without notification
     * access, then an ACTION_UP hook sent to every active media session visible through
     * NotificationService. An IOException switches to ordered media-button broadcasts, and any
     * other failure only clears the HTC headset state.
     */
    private void acceptCall()
    {
        // True only on HTC devices with no wired headset. In that case a headset-plug broadcast
        // with state 1 is sent before the press, and one with state 0 after each path.
        boolean HTCAlert = MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER) && !audioManager.isWiredHeadsetOn();
        if (HTCAlert)
        {
            broadcastHeadsetConnected(true);
        }
        try
        {
            // With notification access on Lollipop or later this block is skipped, and only the
            // media-session path below runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !checkNotificationAccessSettings(this)){
            // Simulate a press of the headset button to pick up the call
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // Android API 19 is Android 4.4.X Kitkat

                    // Down is dispatched before up, so the pair reads as one press.
                    KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                    KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                    audioManager.dispatchMediaKeyEvent(downEvent);
                    audioManager.dispatchMediaKeyEvent(upEvent);
                    System.err.println(" Accept call [AudioManager] for version 4.4 or larger, Success");
                } else {
                    // Below KitKat the shell input tool injects the key; exec throws IOException
                    // when the process cannot start, which lands in the first catch.
                    String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                    Runtime.getRuntime().exec(command);
                    System.err.println("Accept call [Runtime exec keyevent] for version 4.4 or larger, Success");
                }
                if (HTCAlert)
                {
                    broadcastHeadsetConnected(false);
                }
            }
            // getActiveSessions throws SecurityException when the given listener component is not
            // enabled, so without notification access this step fails into the Throwable catch.
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);

            final List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(getApplication(), NotificationService.class));
            for (MediaController mediaController : mediaControllerList)
            {
                // Only the release half of the press is sent to each controller.
                mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            }
            if (HTCAlert)
            {
                broadcastHeadsetConnected(false);
            }
        } catch (IOException e) {
            // Runtime.exec(String) had an I/O problem, try to fall back
            String enforcedPerm = "android.permission.CALL_PRIVILEGED";
            // Both intents go out as ordered broadcasts, limited to receivers holding
            // CALL_PRIVILEGED, with down sent before up.
            Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

            sendOrderedBroadcast(btnDown, enforcedPerm);
            sendOrderedBroadcast(btnUp, enforcedPerm);
            Log.e("hello", "in catch=" + e.toString());
        } catch (Throwable e)
        {
            if (HTCAlert)
            {
                broadcastHeadsetConnected(false);
            }
        }
    }

    /**
     * Sends an ordered ACTION_HEADSET_PLUG broadcast that only dynamically registered receivers
     * get, with state 1 for plugged and 0 for unplugged. Any exception from sending is swallowed,
     * so acceptCall carries on.
     */
    private void broadcastHeadsetConnected(boolean connected)
    {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("state", connected ? 1 : 0);
        intent.putExtra("name", "mysms");
        try
        {
            sendOrderedBroadcast(intent, null);
        } catch (Exception e)
        {
        }
    }

    /**
     * A new receiver is created on each resume; onPause unregisters it and nulls the field, which
     * keeps one registration alive while resumed.
     */
    private void registerCallStateReceiver()
    {
        callStateReceiver = new CallStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(callStateReceiver, intentFilter);
    }

    /**
     * When the keyguard blocks input, the window shows over the lock screen, asks to dismiss it
     * and turns the screen on; otherwise the same three flags are cleared.
     */
    private void updateWindowFlags()
    {
        if (keyguardManager.inKeyguardRestrictedInputMode())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names, and returns true at the first entry whose package is this one. A
     * null or empty setting gives false, and entries that fail to unflatten are skipped. Example:
     * "x.y/.A:belrozo.photocallerscreen/.S" matches on its second entry.
     */
    public boolean checkNotificationAccessSettings(Context context)
    {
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.keyguardManager = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (callStateReceiver != null)
        {
            unregisterReceiver(callStateReceiver);
            callStateReceiver = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerCallStateReceiver();
        updateWindowFlags();
        acceptCall();
    }

    /**
     * Finishes the activity on every PHONE_STATE broadcast, whatever state the intent carries.
     */
    private class CallStateReceiver extends BroadcastReceiver
    {
        AcceptCallActivity activity;

        private CallStateReceiver(AcceptCallActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            activity.finish();
        }
    }
}
