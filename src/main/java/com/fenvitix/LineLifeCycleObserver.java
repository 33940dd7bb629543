/*
 * Passes two activity callbacks on to every handler in one shared static map. The host calls
 * onActivityResult and onDestroy on an instance, and each handler is called in turn in ascending
 * key order, since SparseArray keeps its keys sorted.
 */
package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The LINE plug-in's relay of the game activity's events: the host forwards onActivityResult and
 * onDestroy here, and each registered handler gets them.
 */
public class LineLifeCycleObserver {
    /**
     * Keyed by int; any code can add or remove handlers, and all instances share this one map.
     */
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    /** The handlers now, since a handler may remove itself while it is called. */
    private static List<IActivityEventHandler> handlers() {
        List<IActivityEventHandler> list = new ArrayList<>();
        for (int i = 0; i < mActivityMessageQueue.size(); i++) {
            list.add(mActivityMessageQueue.valueAt(i));
        }
        return list;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler handler : handlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (IActivityEventHandler handler : handlers()) {
            handler.onDestroy();
        }
    }
}
