/*
 * Serves only as a namespace for the nested one-method button callback.
 */
package vng.com.gtsdk.core.view;

/** The SDK's dialogs: what a button does. */
public class GTDialog {
    public interface GTDialogAction {
        void handle();
    }
}
