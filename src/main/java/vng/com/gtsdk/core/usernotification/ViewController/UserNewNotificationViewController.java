/*
 * Behaves as the parent's three-argument form: uploads stay off, and only the layout passed in can
 * differ.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

/** The full-screen variant of the web page screen. */
public class UserNewNotificationViewController extends UserNotificationViewController {
    public UserNewNotificationViewController(int layoutResId, String url, UserNotificationListener listener) {
        super(layoutResId, url, listener);
    }
}
