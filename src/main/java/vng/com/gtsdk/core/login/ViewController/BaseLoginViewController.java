/*
 * Base for sign-in screens; the channel list is a static field, so every sign-in screen reads and
 * changes the same list, null until assigned.
 */
package vng.com.gtsdk.core.login.ViewController;

import java.util.ArrayList;

import vng.com.gtsdk.core.ViewController;

/** A sign-in screen; the sign-in channels it offers are shared by all of them. */
public abstract class BaseLoginViewController extends ViewController {
    public static ArrayList<Integer> s_loginChannels;

    protected BaseLoginViewController(int layoutResId) {
        super(layoutResId);
    }
}
