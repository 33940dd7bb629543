package com.tencent.mna.base.jni;

import com.melvatia.sdk.Logger;

/**
 * Stand-in for the network SDK's JNI bridge to its native library and to the game engine (Unity).
 * The engine can't be had here: sendToUnity only logs the message it would deliver.
 */
public final class MnaJniWrapper {
    private MnaJniWrapper() {
    }

    public static void sendToUnity(String msg) {
        Logger.i("sendToUnity: " + msg);
    }
}
