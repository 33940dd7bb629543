/*
 * Base for SDK screens: inflates the given layout once, at construction, and keeps the view for
 * the screen stack.
 */
package vng.com.gtsdk.core;

import android.view.LayoutInflater;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

/** One SDK screen, shown in MainActivity's stack: a view inflated once from its layout. */
public abstract class ViewController {
    public boolean allowBackButton = true;
    private final View view;

    protected ViewController(int layoutResId) {
        // Needs Utils.setActivity to have run first; inflating with a null root leaves the layout
        // unattached.
        view = LayoutInflater.from(Utils.getActivity()).inflate(layoutResId, null);
    }

    public View getView() {
        return view;
    }

    /** True when the screen used the back press itself. */
    public boolean handleBackPressed() {
        // The default leaves the back press to the caller.
        return false;
    }
}
