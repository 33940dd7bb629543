/*
 * The constructor sets the content and button listeners. setup then fills the four texts, so it
 * must be called after construction.
 */
package vng.com.gtsdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import vng.com.gtsdk.R;

/** Explains why the game needs its permissions, with an accept and a deny button. */
public class ExplanationPermissionDialog extends Dialog {
    public interface ExplanationListener {
        void onComplete();

        void onCancel();
    }

    /**
     * The dialog is not cancelable, so back and outside taps do nothing. The buttons only call the
     * listener and never dismiss, so the listener must close the dialog.
     */
    public ExplanationPermissionDialog(Context context, final ExplanationListener listener) {
        super(context);
        setContentView(R.layout.gt_dialog_permission);
        setCancelable(false);
        findViewById(R.id.btnAction).setOnClickListener(v -> listener.onComplete());
        findViewById(R.id.btnCancel).setOnClickListener(v -> listener.onCancel());
    }

    public void setup(String title, String message, String actionButton, String cancelButton) {
        ((TextView) findViewById(R.id.lblDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.lblDialogMessage)).setText(message);
        ((Button) findViewById(R.id.btnAction)).setText(actionButton);
        ((Button) findViewById(R.id.btnCancel)).setText(cancelButton);
    }
}
