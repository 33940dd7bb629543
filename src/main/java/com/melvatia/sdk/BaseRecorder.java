/*
 * A volatile lock flag that subclasses read and set across threads; reset clears it.
 */
package com.melvatia.sdk;

/** A recorder of values; while locked it takes no more. */
public abstract class BaseRecorder {
    protected volatile boolean locked;

    public void reset() {
        locked = false;
    }
}
