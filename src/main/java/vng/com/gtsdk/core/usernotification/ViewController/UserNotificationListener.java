package vng.com.gtsdk.core.usernotification.ViewController;

/**
 * onComplete runs on close, or on back at the first page; onError runs on a main-frame load error.
 */
public interface UserNotificationListener {
    void onComplete();

    void onError(Error error);
}
