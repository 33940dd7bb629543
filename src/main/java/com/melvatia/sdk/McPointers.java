package com.melvatia.sdk;

/** The native engine's socket functions that the hooks route the game's calls to (0 when absent). */
public class McPointers {
    public long sendToPtr, recvFromPtr, sendMsgPtr, recvMsgPtr, connectPtr, sendPtr, recvPtr, selectPtr, closePtr;
}
