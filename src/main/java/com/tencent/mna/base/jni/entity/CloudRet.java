/*
 * Holds one result as two public, mutable fields that the constructor sets: an int error code and
 * a JSON string.
 */
package com.tencent.mna.base.jni.entity;

/** A diagnose result: its error number (0 for success) and its data. */
public class CloudRet {
    public int errno;
    public String json;

    public CloudRet(int errno, String json) {
        this.errno = errno;
        this.json = json;
    }
}
