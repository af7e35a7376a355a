package belrozo.photocallerscreen.Services;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Once the user enables it, AcceptCallActivity may reach the
 * active media sessions through its component to send them the headset-hook press.
 */
public class NotificationService extends NotificationListenerService {
}
